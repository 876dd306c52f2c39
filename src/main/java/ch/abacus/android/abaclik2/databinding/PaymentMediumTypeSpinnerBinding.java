/*
 * Binds the payment_medium_type_spinner layout, a LinearLayout with one name text view. inflate
 * creates the views and bind looks up that single child. With only one lookup, bind checks it
 * directly and names R.id.name_text in the NullPointerException without tracking a current id.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class PaymentMediumTypeSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameText;

  private PaymentMediumTypeSpinnerBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView nameText) {
    this.rootView = rootView;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMediumTypeSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached result with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentMediumTypeSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; a true attachToParent requires a non-null parent
    // for the addView below.
    View root = inflater.inflate(R.layout.payment_medium_type_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMediumTypeSpinnerBinding bind(@NonNull View rootView) {
    TextView nameText = rootView.findViewById(R.id.name_text);
    if (nameText == null) {
      String missingId = rootView.getResources().getResourceName(R.id.name_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new PaymentMediumTypeSpinnerBinding((LinearLayout) rootView, nameText);
  }
}
