/*
 * Binds the collapsed variant of the account row, drawer_account_row_inbox_collapsed, exposing its
 * icon and name text; unlike the expanded row it looks up no delete image. inflate creates the
 * view tree and hands it to bind, which finds both children by ID and only then calls the private
 * constructor. A view from a layout lacking either ID makes bind throw instead of returning a
 * partial binding.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconView;

public final class DrawerAccountRowInboxCollapsedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconView accountIcon;

  @NonNull
  public final TextView accountName;

  private DrawerAccountRowInboxCollapsedBinding(@NonNull RelativeLayout rootView,
      @NonNull IconView accountIcon, @NonNull TextView accountName) {
    this.rootView = rootView;
    this.accountIcon = accountIcon;
    this.accountName = accountName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerAccountRowInboxCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerAccountRowInboxCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater derive layout params from parent without adding
    // the view; addView below does the attaching, so attachToParent true with a null parent fails
    // there.
    View root = inflater.inflate(R.layout.drawer_account_row_inbox_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerAccountRowInboxCollapsedBinding bind(@NonNull View rootView) {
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

      return new DrawerAccountRowInboxCollapsedBinding((RelativeLayout) rootView, accountIcon,
          accountName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
