/*
 * Gives typed access to the back face of the debit-card payment dialog, which has a CardView root.
 * inflate creates the layout and defers to bind. bind resolves seven children in a fixed order,
 * casts the root partway through, and throws on the first child that is missing. The private
 * constructor receives the checked views, and the root object fills both the private root field
 * and cardViewBack.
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

public final class DialogNewPaymentDebitCardBackBinding implements ViewBinding {
  /**
   * Returned by getRoot. It holds the same object as cardViewBack.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout bankLayout;

  @NonNull
  public final TextView bankTitle;

  @NonNull
  public final LinearLayout cardNumberLayout;

  @NonNull
  public final CardView cardViewBack;

  @NonNull
  public final ImageView flipCardBackImageView;

  @NonNull
  public final TextView textViewBank;

  @NonNull
  public final TextView textViewCardNumber;

  @NonNull
  public final TextView titleCardNumber;

  /**
   * Private, so instances come only from bind. Parameters of the same type (for example, four
   * TextViews) must stay in the same order as the call in bind, because the compiler cannot tell
   * them apart.
   */
  private DialogNewPaymentDebitCardBackBinding(@NonNull CardView rootView,
      @NonNull LinearLayout bankLayout, @NonNull TextView bankTitle,
      @NonNull LinearLayout cardNumberLayout, @NonNull CardView cardViewBack,
      @NonNull ImageView flipCardBackImageView, @NonNull TextView textViewBank,
      @NonNull TextView textViewCardNumber, @NonNull TextView titleCardNumber) {
    this.rootView = rootView;
    this.bankLayout = bankLayout;
    this.bankTitle = bankTitle;
    this.cardNumberLayout = cardNumberLayout;
    this.cardViewBack = cardViewBack;
    this.flipCardBackImageView = flipCardBackImageView;
    this.textViewBank = textViewBank;
    this.textViewCardNumber = textViewCardNumber;
    this.titleCardNumber = titleCardNumber;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewPaymentDebitCardBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewPaymentDebitCardBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only contributes layout params. The manual addView then
    // attaches it, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_payment_debit_card_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewPaymentDebitCardBackBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // Each id is stored before its lookup, so the exception below can name the view that was
      // missing.
      id = R.id.bankLayout;
      LinearLayout bankLayout = rootView.findViewById(id);
      if (bankLayout == null) {
        break missingId;
      }

      id = R.id.bankTitle;
      TextView bankTitle = rootView.findViewById(id);
      if (bankTitle == null) {
        break missingId;
      }

      id = R.id.cardNumberLayout;
      LinearLayout cardNumberLayout = rootView.findViewById(id);
      if (cardNumberLayout == null) {
        break missingId;
      }

      // This cast runs only after three lookups. So a missing bankLayout, bankTitle or
      // cardNumberLayout is reported before a root that is not a CardView, and any later missing
      // child is reported after it.
      CardView cardViewBack = (CardView) rootView;

      id = R.id.flipCardBackImageView;
      ImageView flipCardBackImageView = rootView.findViewById(id);
      if (flipCardBackImageView == null) {
        break missingId;
      }

      id = R.id.textViewBank;
      TextView textViewBank = rootView.findViewById(id);
      if (textViewBank == null) {
        break missingId;
      }

      id = R.id.textViewCardNumber;
      TextView textViewCardNumber = rootView.findViewById(id);
      if (textViewCardNumber == null) {
        break missingId;
      }

      id = R.id.titleCardNumber;
      TextView titleCardNumber = rootView.findViewById(id);
      if (titleCardNumber == null) {
        break missingId;
      }

      // The cast is repeated on the same view, so the root and cardViewBack arguments are one
      // object.
      return new DialogNewPaymentDebitCardBackBinding((CardView) rootView, bankLayout, bankTitle,
          cardNumberLayout, cardViewBack, flipCardBackImageView, textViewBank, textViewCardNumber,
          titleCardNumber);
    }
    // id still holds the lookup that failed. For example, a missing titleCardNumber leads to a
    // message naming R.id.titleCardNumber.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
