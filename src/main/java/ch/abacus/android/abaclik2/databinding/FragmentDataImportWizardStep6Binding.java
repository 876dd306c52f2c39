/*
 * Binds the fragment_data_import_wizard_step6 layout to its LinearLayout root and a close Button.
 * inflate creates the view and forwards it to bind, which returns a binding when the button is
 * found and otherwise throws a NullPointerException carrying the id's resource name.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentDataImportWizardStep6Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  private FragmentDataImportWizardStep6Binding(@NonNull LinearLayout rootView,
      @NonNull Button buttonClose) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataImportWizardStep6Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the layout root's own layout attributes are dropped, as no params can be
    // built for them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataImportWizardStep6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; addView does the attaching, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_import_wizard_step6, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataImportWizardStep6Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, else ClassCastException is
      // thrown.
      return new FragmentDataImportWizardStep6Binding((LinearLayout) rootView, buttonClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
