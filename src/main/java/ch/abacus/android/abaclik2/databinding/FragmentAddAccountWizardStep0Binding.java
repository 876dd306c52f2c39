/*
 * Gives typed access to the first wizard step's layout: four child LinearLayouts under a
 * LinearLayout root. Both inflate overloads inflate the step layout and end in bind. bind looks up
 * the four entries by ID in a fixed order and throws with the resource name of the first one
 * missing. A built instance therefore holds all four views.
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

public final class FragmentAddAccountWizardStep0Binding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four child fields share one type, so code that treats them alike can handle them through a
   * common LinearLayout reference.
   */
  @NonNull
  public final LinearLayout systemAbacus;

  @NonNull
  public final LinearLayout systemAbaninja;

  @NonNull
  public final LinearLayout systemDeepbox;

  @NonNull
  public final LinearLayout systemNone;

  private FragmentAddAccountWizardStep0Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout systemAbacus, @NonNull LinearLayout systemAbaninja,
      @NonNull LinearLayout systemDeepbox, @NonNull LinearLayout systemNone) {
    this.rootView = rootView;
    this.systemAbacus = systemAbacus;
    this.systemAbaninja = systemAbaninja;
    this.systemDeepbox = systemDeepbox;
    this.systemNone = systemNone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAccountWizardStep0Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAccountWizardStep0Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because with true the inflater would return the parent, and bind would
    // search the wrong view.
    View root = inflater.inflate(R.layout.fragment_add_account_wizard_step0, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAccountWizardStep0Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID so the error can name it.
    int id;
    missingId: {
      id = R.id.system_abacus;
      // Lookup order is system_abacus, system_abaninja, system_deepbox, system_none; if the second
      // and fourth are both missing, the message names system_abaninja.
      LinearLayout systemAbacus = rootView.findViewById(id);
      if (systemAbacus == null) {
        break missingId;
      }

      id = R.id.system_abaninja;
      LinearLayout systemAbaninja = rootView.findViewById(id);
      if (systemAbaninja == null) {
        break missingId;
      }

      id = R.id.system_deepbox;
      LinearLayout systemDeepbox = rootView.findViewById(id);
      if (systemDeepbox == null) {
        break missingId;
      }

      id = R.id.system_none;
      LinearLayout systemNone = rootView.findViewById(id);
      if (systemNone == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all four children
      // exist.
      return new FragmentAddAccountWizardStep0Binding((LinearLayout) rootView, systemAbacus,
          systemAbaninja, systemDeepbox, systemNone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
