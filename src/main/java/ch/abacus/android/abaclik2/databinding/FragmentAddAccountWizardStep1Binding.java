/*
 * Gives typed access to the second wizard step's layout: a ProgressBar, a connect Button, an
 * EditText and an error TextView under a LinearLayout root. Both inflate overloads inflate the
 * step layout and end in bind. bind finds the four views by ID and throws with the resource name
 * of the first one missing. A built instance therefore holds all four views for the caller to wire
 * up.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentAddAccountWizardStep1Binding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, it is final and set once in the constructor, so it stays tied to
   * the views of the root bind received.
   */
  @NonNull
  public final ProgressBar apiProgress;

  @NonNull
  public final Button buttonConnect;

  @NonNull
  public final EditText editAmid;

  @NonNull
  public final TextView txtApiVersionError;

  private FragmentAddAccountWizardStep1Binding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar apiProgress, @NonNull Button buttonConnect, @NonNull EditText editAmid,
      @NonNull TextView txtApiVersionError) {
    this.rootView = rootView;
    this.apiProgress = apiProgress;
    this.buttonConnect = buttonConnect;
    this.editAmid = editAmid;
    this.txtApiVersionError = txtApiVersionError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAccountWizardStep1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAccountWizardStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because with true the inflater would return the parent, and bind would
    // search it instead of the step layout.
    View root = inflater.inflate(R.layout.fragment_add_account_wizard_step1, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAccountWizardStep1Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.api_progress;
      // Lookups run api_progress, button_connect, edit_amid, txt_api_version_error; if only the
      // last is missing, id ends as txt_api_version_error and the message names it.
      ProgressBar apiProgress = rootView.findViewById(id);
      if (apiProgress == null) {
        break missingId;
      }

      id = R.id.button_connect;
      Button buttonConnect = rootView.findViewById(id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.edit_amid;
      EditText editAmid = rootView.findViewById(id);
      if (editAmid == null) {
        break missingId;
      }

      id = R.id.txt_api_version_error;
      TextView txtApiVersionError = rootView.findViewById(id);
      if (txtApiVersionError == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all four children
      // were found.
      return new FragmentAddAccountWizardStep1Binding((LinearLayout) rootView, apiProgress,
          buttonConnect, editAmid, txtApiVersionError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
