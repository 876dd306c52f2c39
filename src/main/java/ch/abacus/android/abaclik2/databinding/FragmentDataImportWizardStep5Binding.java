/*
 * Binds the fragment_data_import_wizard_step5 layout to three views: its LinearLayout root, a
 * close Button, and a warning list held in the app's widget.RecyclerView class. inflate creates
 * the view and passes it to bind, which looks up buttonClose before warningRecycler and returns a
 * binding only when both are present.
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
import ch.abacus.android.abaclik2.widget.RecyclerView;

public final class FragmentDataImportWizardStep5Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  /**
   * The view under this id must be an instance of the app's widget.RecyclerView, because bind
   * assigns the lookup result to this type.
   */
  @NonNull
  public final RecyclerView warningRecycler;

  private FragmentDataImportWizardStep5Binding(@NonNull LinearLayout rootView,
      @NonNull Button buttonClose, @NonNull RecyclerView warningRecycler) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.warningRecycler = warningRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataImportWizardStep5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataImportWizardStep5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false lets the parent shape layout params only; the addView below attaches the
    // view, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_import_wizard_step5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataImportWizardStep5Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order decides the error: a layout missing both views reports buttonClose, because
    // the break comes before id moves on to warningRecycler.
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.warningRecycler;
      RecyclerView warningRecycler = rootView.findViewById(id);
      if (warningRecycler == null) {
        break missingId;
      }

      return new FragmentDataImportWizardStep5Binding((LinearLayout) rootView, buttonClose,
          warningRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
