/*
 * Wraps the header layout R.layout.account_selection_row_header, which exposes no child views and
 * only its LinearLayout root. Since there are no ids to look up, bind checks the root for null
 * itself before casting it.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class AccountSelectionRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AccountSelectionRowHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSelectionRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSelectionRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_selection_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSelectionRowHeaderBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass straight into the constructor, because no
    // findViewById call runs first to fail on it; the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AccountSelectionRowHeaderBinding((LinearLayout) rootView);
  }
}
