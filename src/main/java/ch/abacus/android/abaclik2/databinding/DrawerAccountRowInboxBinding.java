/*
 * Holds typed references to the icon, name text and delete image inside the
 * drawer_account_row_inbox layout, whose root is a RelativeLayout. Both inflate overloads end in
 * bind. bind resolves each child by ID and only then builds the instance through the private
 * constructor, so every public field is non-null once an instance exists. Callers can either
 * inflate a new row or call bind on a view already inflated from this layout.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public final class DrawerAccountRowInboxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconView accountIcon;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final ImageView deleteAccount;

  /**
   * Private so that instances come only from bind, after every child has been found.
   */
  private DrawerAccountRowInboxBinding(@NonNull RelativeLayout rootView,
      @NonNull IconView accountIcon, @NonNull TextView accountName,
      @NonNull ImageView deleteAccount) {
    this.rootView = rootView;
    this.accountIcon = accountIcon;
    this.accountName = accountName;
    this.deleteAccount = deleteAccount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerAccountRowInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerAccountRowInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params
    // and the view is added by hand below; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.drawer_account_row_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerAccountRowInboxBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.account_icon;
      IconView accountIcon = rootView.findViewById(id);
      if (accountIcon == null) {
        break missingId;
      }

      id = R.id.account_name;
      TextView accountName = rootView.findViewById(id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.deleteAccount;
      ImageView deleteAccount = rootView.findViewById(id);
      if (deleteAccount == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type raises
      // ClassCastException here rather than the missing-ID error.
      return new DrawerAccountRowInboxBinding((RelativeLayout) rootView, accountIcon, accountName,
          deleteAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
