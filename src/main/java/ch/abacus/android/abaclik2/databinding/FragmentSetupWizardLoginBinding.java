/*
 * Inflates or wraps the setup wizard login layout and binds three buttons, a content LinearLayout,
 * an image and a text view under a ScrollView root. bind checks the six IDs in a fixed order and
 * returns only when all are found. The content_layout, image_view and text IDs are the same R.id
 * constants that FragmentSetupWizardBinding uses. Each lookup searches only this root's subtree,
 * so the shared IDs cannot pick up views from the other layout.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class FragmentSetupWizardLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button connectToAbacusButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final Button continueWithoutAbacusButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button moreInformationButton;

  @NonNull
  public final TextView text;

  private FragmentSetupWizardLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button connectToAbacusButton, @NonNull LinearLayout contentLayout,
      @NonNull Button continueWithoutAbacusButton, @NonNull ImageView imageView,
      @NonNull Button moreInformationButton, @NonNull TextView text) {
    this.rootView = rootView;
    this.connectToAbacusButton = connectToAbacusButton;
    this.contentLayout = contentLayout;
    this.continueWithoutAbacusButton = continueWithoutAbacusButton;
    this.imageView = imageView;
    this.moreInformationButton = moreInformationButton;
    this.text = text;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupWizardLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupWizardLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is unattached, and the addView below does the attaching on request, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_setup_wizard_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupWizardLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the error can name the first missing view.
    int id;
    // Each lookup overwrites id before searching, so a break leaves it pointing at the first
    // missing view. For example, if continue_without_abacus_button is absent, the image, the
    // more-information button and the text are never searched, and the message names that button's
    // entry.
    missingId: {
      id = R.id.connect_to_abacus_button;
      Button connectToAbacusButton = rootView.findViewById(id);
      if (connectToAbacusButton == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.continue_without_abacus_button;
      Button continueWithoutAbacusButton = rootView.findViewById(id);
      if (continueWithoutAbacusButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.more_information_button;
      // The assignment casts the found view to Button, so a view with this ID of an unrelated
      // class throws ClassCastException instead of the missing-view error.
      Button moreInformationButton = rootView.findViewById(id);
      if (moreInformationButton == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The root is cast only after all six children were found; a root other than a ScrollView
      // still throws ClassCastException at this point.
      return new FragmentSetupWizardLoginBinding((ScrollView) rootView, connectToAbacusButton,
          contentLayout, continueWithoutAbacusButton, imageView, moreInformationButton, text);
    }
    // The package:type/entry name lets the exception text identify the ID resource, for example
    // one in the id type, and not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
