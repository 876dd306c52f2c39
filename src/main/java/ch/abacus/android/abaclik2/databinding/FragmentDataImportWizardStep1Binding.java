/*
 * Binds the fragment_data_import_wizard_step1 layout to three views: its LinearLayout root, an
 * account list held in the app's own widget.RecyclerView class, and a continue Button. inflate
 * creates the view and passes it to bind. bind finds accountRecycler first and buttonContinue
 * second. It returns a binding only when both exist; otherwise it throws a NullPointerException
 * with the resource name of the first missing id.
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

public final class FragmentDataImportWizardStep1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind assigns the lookup result to this type, so the layout's view under this id must be an
   * instance of the app's widget.RecyclerView, else a ClassCastException is thrown.
   */
  @NonNull
  public final RecyclerView accountRecycler;

  @NonNull
  public final Button buttonContinue;

  private FragmentDataImportWizardStep1Binding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView accountRecycler, @NonNull Button buttonContinue) {
    this.rootView = rootView;
    this.accountRecycler = accountRecycler;
    this.buttonContinue = buttonContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataImportWizardStep1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataImportWizardStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the parent only shapes layout params; the addView below attaches the
    // view, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_data_import_wizard_step1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataImportWizardStep1Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If both views are missing, id still equals R.id.accountRecycler at the break, so only that
    // name appears in the message.
    missingId: {
      id = R.id.accountRecycler;
      RecyclerView accountRecycler = rootView.findViewById(id);
      if (accountRecycler == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      Button buttonContinue = rootView.findViewById(id);
      if (buttonContinue == null) {
        break missingId;
      }

      return new FragmentDataImportWizardStep1Binding((LinearLayout) rootView, accountRecycler,
          buttonContinue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
