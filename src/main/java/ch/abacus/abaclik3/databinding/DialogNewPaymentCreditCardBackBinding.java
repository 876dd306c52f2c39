/*
 * Gives typed access to the back face of the credit-card payment dialog, which has a CardView
 * root. inflate creates the layout and hands it to bind. bind checks four required children in
 * order and throws on the first missing one, otherwise it builds the binding through the private
 * constructor.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogNewPaymentCreditCardBackBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardViewBack;

  @NonNull
  public final ImageView flipCardBackImageView;

  @NonNull
  public final TextView textViewBank;

  @NonNull
  public final TextView textViewValidity;

  @NonNull
  public final LinearLayout validContainer;

  private DialogNewPaymentCreditCardBackBinding(@NonNull CardView rootView,
      @NonNull CardView cardViewBack, @NonNull ImageView flipCardBackImageView,
      @NonNull TextView textViewBank, @NonNull TextView textViewValidity,
      @NonNull LinearLayout validContainer) {
    this.rootView = rootView;
    this.cardViewBack = cardViewBack;
    this.flipCardBackImageView = flipCardBackImageView;
    this.textViewBank = textViewBank;
    this.textViewValidity = textViewValidity;
    this.validContainer = validContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewPaymentCreditCardBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewPaymentCreditCardBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step so the parent only supplies layout params. When
    // attachToParent is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.dialog_new_payment_credit_card_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewPaymentCreditCardBackBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a CardView fails with
      // ClassCastException even if every child exists.
      CardView cardViewBack = (CardView) rootView;

      id = R.id.flipCardBackImageView;
      // The lookups run in this order, and only the first missing view is reported. If both
      // textViewBank and validContainer are absent, the error names textViewBank.
      ImageView flipCardBackImageView = rootView.findViewById(id);
      if (flipCardBackImageView == null) {
        break missingId;
      }

      id = R.id.textViewBank;
      TextView textViewBank = rootView.findViewById(id);
      if (textViewBank == null) {
        break missingId;
      }

      id = R.id.textViewValidity;
      TextView textViewValidity = rootView.findViewById(id);
      if (textViewValidity == null) {
        break missingId;
      }

      id = R.id.validContainer;
      LinearLayout validContainer = rootView.findViewById(id);
      if (validContainer == null) {
        break missingId;
      }

      return new DialogNewPaymentCreditCardBackBinding((CardView) rootView, cardViewBack,
          flipCardBackImageView, textViewBank, textViewValidity, validContainer);
    }
    // id still holds the failed lookup, and getResourceName turns it into a readable entry name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
