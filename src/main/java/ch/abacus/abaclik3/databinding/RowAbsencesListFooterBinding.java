/*
 * Binds row_absences_list_footer, whose single bound view is the RelativeLayout root itself,
 * exposed both through getRoot and as layRow. bind performs no id lookups, so it fails only on a
 * null root or on a root that is not a RelativeLayout.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class RowAbsencesListFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layRow;

  private RowAbsencesListFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layRow) {
    this.rootView = rootView;
    this.layRow = layRow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAbsencesListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAbsencesListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached by hand if requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.row_absences_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAbsencesListFooterBinding bind(@NonNull View rootView) {
    // With no child lookup there is no findViewById call to fail on a null root, so this check
    // gives an explicit NullPointerException named after the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout layRow = (RelativeLayout) rootView;

    return new RowAbsencesListFooterBinding((RelativeLayout) rootView, layRow);
  }
}
