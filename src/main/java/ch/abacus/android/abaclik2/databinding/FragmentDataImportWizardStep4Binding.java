/*
 * Binds the fragment_data_import_wizard_step4 layout to its LinearLayout root and a close Button.
 * inflate builds the view and passes it to bind, and bind also accepts an already inflated view.
 * It returns a binding when the button is found and throws a NullPointerException naming
 * R.id.buttonClose when it is not.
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

public final class FragmentDataImportWizardStep4Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  private FragmentDataImportWizardStep4Binding(@NonNull LinearLayout rootView,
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
  public static FragmentDataImportWizardStep4Binding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the layout root's layout attributes have nothing to produce params from
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataImportWizardStep4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation; attaching happens in addView, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_import_wizard_step4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataImportWizardStep4Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      return new FragmentDataImportWizardStep4Binding((LinearLayout) rootView, buttonClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
