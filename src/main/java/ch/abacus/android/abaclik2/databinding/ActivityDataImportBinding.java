/*
 * Binds the activity_data_import layout: a LinearLayout root and one required Wizard child with id
 * wizard, the same shape as ActivityAddAccountBinding but for a different layout resource. inflate
 * builds the tree and calls bind, which throws NullPointerException naming wizard if it is missing
 * and otherwise returns a binding holding both views.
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
import ch.abacus.android.abaclik2.widget.Wizard;

public final class ActivityDataImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Wizard wizard;

  private ActivityDataImportBinding(@NonNull LinearLayout rootView, @NonNull Wizard wizard) {
    this.rootView = rootView;
    this.wizard = wizard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters and attaching is done by hand afterwards, so
    // attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.activity_data_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataImportBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the view that was not found.
    int id;
    missingId: {
      id = R.id.wizard;
      Wizard wizard = rootView.findViewById(id);
      if (wizard == null) {
        break missingId;
      }

      // The cast is checked only at run time; a root of another type throws ClassCastException.
      return new ActivityDataImportBinding((LinearLayout) rootView, wizard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
