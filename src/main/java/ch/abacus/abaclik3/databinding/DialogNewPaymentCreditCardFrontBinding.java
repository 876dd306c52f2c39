/*
 * Gives typed access to the front face of the credit-card payment dialog, which has a CardView
 * root. Either inflate path ends in bind. bind casts the root and then resolves eleven child views
 * (images, containers and text views) in a fixed order, stopping at the first one that is absent.
 * The checked views go to the private constructor, and the root is stored twice, once as the
 * private field behind getRoot and once as cardView.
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

public final class DialogNewPaymentCreditCardFrontBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same object as the private rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView flipCardImageView;

  @NonNull
  public final ImageView imageViewScheme;

  @NonNull
  public final LinearLayout instituteViewContainer;

  @NonNull
  public final LinearLayout layoutCurrency;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final TextView nameTitleTextView;

  @NonNull
  public final TextView textViewCardName;

  @NonNull
  public final TextView textViewCardNumber;

  @NonNull
  public final TextView textViewCardUsage;

  @NonNull
  public final TextView textViewCurrencyValue;

  @NonNull
  public final TextView textViewInstitute;

  /**
   * Private, so only bind creates instances. Several parameters share a type, so the compiler
   * would not catch two same-typed arguments passed in swapped order, and the call in bind must
   * keep this exact order.
   */
  private DialogNewPaymentCreditCardFrontBinding(@NonNull CardView rootView,
      @NonNull CardView cardView, @NonNull ImageView flipCardImageView,
      @NonNull ImageView imageViewScheme, @NonNull LinearLayout instituteViewContainer,
      @NonNull LinearLayout layoutCurrency, @NonNull LinearLayout nameLayout,
      @NonNull TextView nameTitleTextView, @NonNull TextView textViewCardName,
      @NonNull TextView textViewCardNumber, @NonNull TextView textViewCardUsage,
      @NonNull TextView textViewCurrencyValue, @NonNull TextView textViewInstitute) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.flipCardImageView = flipCardImageView;
    this.imageViewScheme = imageViewScheme;
    this.instituteViewContainer = instituteViewContainer;
    this.layoutCurrency = layoutCurrency;
    this.nameLayout = nameLayout;
    this.nameTitleTextView = nameTitleTextView;
    this.textViewCardName = textViewCardName;
    this.textViewCardNumber = textViewCardNumber;
    this.textViewCardUsage = textViewCardUsage;
    this.textViewCurrencyValue = textViewCurrencyValue;
    this.textViewInstitute = textViewInstitute;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewPaymentCreditCardFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewPaymentCreditCardFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params. Attaching happens below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_payment_credit_card_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewPaymentCreditCardFrontBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // before any missing child can be reported.
      CardView cardView = (CardView) rootView;

      id = R.id.flipCardImageView;
      // Each lookup sets id before calling findViewById, so on a break id names the view that was
      // not found. The order below decides which view is reported when several are missing.
      ImageView flipCardImageView = rootView.findViewById(id);
      if (flipCardImageView == null) {
        break missingId;
      }

      id = R.id.imageViewScheme;
      ImageView imageViewScheme = rootView.findViewById(id);
      if (imageViewScheme == null) {
        break missingId;
      }

      id = R.id.instituteViewContainer;
      LinearLayout instituteViewContainer = rootView.findViewById(id);
      if (instituteViewContainer == null) {
        break missingId;
      }

      id = R.id.layoutCurrency;
      LinearLayout layoutCurrency = rootView.findViewById(id);
      if (layoutCurrency == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      LinearLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nameTitleTextView;
      TextView nameTitleTextView = rootView.findViewById(id);
      if (nameTitleTextView == null) {
        break missingId;
      }

      id = R.id.textViewCardName;
      TextView textViewCardName = rootView.findViewById(id);
      if (textViewCardName == null) {
        break missingId;
      }

      id = R.id.textViewCardNumber;
      TextView textViewCardNumber = rootView.findViewById(id);
      if (textViewCardNumber == null) {
        break missingId;
      }

      id = R.id.textViewCardUsage;
      TextView textViewCardUsage = rootView.findViewById(id);
      if (textViewCardUsage == null) {
        break missingId;
      }

      id = R.id.textViewCurrencyValue;
      TextView textViewCurrencyValue = rootView.findViewById(id);
      if (textViewCurrencyValue == null) {
        break missingId;
      }

      id = R.id.textViewInstitute;
      TextView textViewInstitute = rootView.findViewById(id);
      if (textViewInstitute == null) {
        break missingId;
      }

      // The same cast view fills both the root and the cardView argument.
      return new DialogNewPaymentCreditCardFrontBinding((CardView) rootView, cardView,
          flipCardImageView, imageViewScheme, instituteViewContainer, layoutCurrency, nameLayout,
          nameTitleTextView, textViewCardName, textViewCardNumber, textViewCardUsage,
          textViewCurrencyValue, textViewInstitute);
    }
    // Only the first missing view in lookup order is named. Each view after it is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
