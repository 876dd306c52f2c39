/*
 * Binds currency_row_header, a LinearLayout holding a group label text view and a groupSeparator
 * view. bind checks groupLabel and then groupSeparator, stopping at the first missing one with a
 * NullPointerException that names it. Otherwise it casts the root and wraps all three views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class CurrencyRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView groupLabel;

  /**
   * Typed as a plain View, so any view class with id groupSeparator satisfies the binding; only
   * its presence is checked.
   */
  @NonNull
  public final View groupSeparator;

  private CurrencyRowHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView groupLabel,
      @NonNull View groupSeparator) {
    this.rootView = rootView;
    this.groupLabel = groupLabel;
    this.groupSeparator = groupSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurrencyRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrencyRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the header as the returned view; true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.currency_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrencyRowHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // groupLabel is checked first, so if both views are missing, its id is the one reported.
      TextView groupLabel = rootView.findViewById(R.id.groupLabel);
      if (groupLabel == null) {
        id = R.id.groupLabel;
        break missingId;
      }

      View groupSeparator = rootView.findViewById(R.id.groupSeparator);
      if (groupSeparator == null) {
        id = R.id.groupSeparator;
        break missingId;
      }

      // The LinearLayout cast runs only after both children were found.
      return new CurrencyRowHeaderBinding((LinearLayout) rootView, groupLabel, groupSeparator);
    }
    // Resolves the id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
