/*
 * Inflates or wraps the second onboarding-step layout and binds its three text views and two
 * buttons, found by ID under a LinearLayout root. inflate resolves the layout and hands the root
 * to bind, which looks the five views up in a fixed order and stops at the first absent one. A
 * binding that is returned therefore always holds five non-null children. If any child is absent,
 * a NullPointerException names the missing ID.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentOnboardingWizardStep1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView abacusMandant;

  @NonNull
  public final TextView abacusServer;

  @NonNull
  public final TextView abacusUser;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  private FragmentOnboardingWizardStep1Binding(@NonNull LinearLayout rootView,
      @NonNull TextView abacusMandant, @NonNull TextView abacusServer, @NonNull TextView abacusUser,
      @NonNull Button buttonCancel, @NonNull Button buttonOk) {
    this.rootView = rootView;
    this.abacusMandant = abacusMandant;
    this.abacusServer = abacusServer;
    this.abacusUser = abacusUser;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWizardStep1Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not built from any container and the view stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingWizardStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; the manual addView below does it, so a true
    // attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_onboarding_wizard_step1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWizardStep1Binding bind(@NonNull View rootView) {
    // Each lookup records its ID so the error can name the first missing view.
    int id;
    // Any failed lookup breaks out of this block and skips the return, so the code after the block
    // runs only with id set to the absent view. For example, if abacusServer is absent, abacusUser
    // and both buttons are never searched, and the message names the abacusServer entry.
    missingId: {
      id = R.id.abacusMandant;
      TextView abacusMandant = rootView.findViewById(id);
      if (abacusMandant == null) {
        break missingId;
      }

      id = R.id.abacusServer;
      TextView abacusServer = rootView.findViewById(id);
      if (abacusServer == null) {
        break missingId;
      }

      id = R.id.abacusUser;
      TextView abacusUser = rootView.findViewById(id);
      if (abacusUser == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = rootView.findViewById(id);
      if (buttonOk == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind gets a view that is not a LinearLayout; a
      // null rootView has already failed at the first findViewById.
      return new FragmentOnboardingWizardStep1Binding((LinearLayout) rootView, abacusMandant,
          abacusServer, abacusUser, buttonCancel, buttonOk);
    }
    // getResourceName gives the full package:type/entry name, so the exception text identifies the
    // ID resource and not just its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
