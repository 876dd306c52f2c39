/*
 * Gives typed access to the front face of the debit-card payment dialog, which has a CardView
 * root. Both inflate variants create the layout and then call bind. bind resolves thirteen child
 * views (containers, images and text views) in a fixed order, casting the root after the first
 * lookup. It throws on the first child that cannot be found, and otherwise passes everything to
 * the private constructor. The root fills both the field behind getRoot and cardView.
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

public final class DialogNewPaymentDebitCardFrontBinding implements ViewBinding {
  /**
   * The same object as cardView, because bind hands the cast root to both parameters.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout IBANLayout;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView flipCardImageView;

  @NonNull
  public final ImageView imageViewScheme;

  @NonNull
  public final LinearLayout layoutCurrency;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final TextView nameTitleTextView;

  @NonNull
  public final TextView textViewCardName;

  @NonNull
  public final TextView textViewCardUsage;

  @NonNull
  public final TextView textViewCurrencyValue;

  @NonNull
  public final TextView textViewIBAN;

  @NonNull
  public final TextView textViewType;

  @NonNull
  public final TextView titleIban;

  @NonNull
  public final LinearLayout typeViewContainer;

  /**
   * Private, so only bind can call it. Nine TextViews and other same-typed views are passed in a
   * row, so this parameter list and the call in bind must keep the same order, or views end up in
   * the wrong fields without a compile error.
   */
  private DialogNewPaymentDebitCardFrontBinding(@NonNull CardView rootView,
      @NonNull LinearLayout IBANLayout, @NonNull CardView cardView,
      @NonNull ImageView flipCardImageView, @NonNull ImageView imageViewScheme,
      @NonNull LinearLayout layoutCurrency, @NonNull LinearLayout nameLayout,
      @NonNull TextView nameTitleTextView, @NonNull TextView textViewCardName,
      @NonNull TextView textViewCardUsage, @NonNull TextView textViewCurrencyValue,
      @NonNull TextView textViewIBAN, @NonNull TextView textViewType, @NonNull TextView titleIban,
      @NonNull LinearLayout typeViewContainer) {
    this.rootView = rootView;
    this.IBANLayout = IBANLayout;
    this.cardView = cardView;
    this.flipCardImageView = flipCardImageView;
    this.imageViewScheme = imageViewScheme;
    this.layoutCurrency = layoutCurrency;
    this.nameLayout = nameLayout;
    this.nameTitleTextView = nameTitleTextView;
    this.textViewCardName = textViewCardName;
    this.textViewCardUsage = textViewCardUsage;
    this.textViewCurrencyValue = textViewCurrencyValue;
    this.textViewIBAN = textViewIBAN;
    this.textViewType = textViewType;
    this.titleIban = titleIban;
    this.typeViewContainer = typeViewContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewPaymentDebitCardFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewPaymentDebitCardFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params during inflation. Attaching follows, and it needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_payment_debit_card_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewPaymentDebitCardFrontBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it names the view that was not found.
      id = R.id.IBANLayout;
      LinearLayout IBANLayout = rootView.findViewById(id);
      if (IBANLayout == null) {
        break missingId;
      }

      // The cast comes after the IBANLayout check. So a missing IBANLayout is reported before a
      // root of the wrong type, and every later missing child is reported after a cast failure.
      CardView cardView = (CardView) rootView;

      id = R.id.flipCardImageView;
      ImageView flipCardImageView = rootView.findViewById(id);
      if (flipCardImageView == null) {
        break missingId;
      }

      id = R.id.imageViewScheme;
      ImageView imageViewScheme = rootView.findViewById(id);
      if (imageViewScheme == null) {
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

      // Lookups continue in this fixed order, and only the first absent view ends up in the
      // message. For example, if textViewIBAN and titleIban are both missing, only textViewIBAN is
      // named.
      id = R.id.textViewIBAN;
      TextView textViewIBAN = rootView.findViewById(id);
      if (textViewIBAN == null) {
        break missingId;
      }

      id = R.id.textViewType;
      TextView textViewType = rootView.findViewById(id);
      if (textViewType == null) {
        break missingId;
      }

      id = R.id.titleIban;
      TextView titleIban = rootView.findViewById(id);
      if (titleIban == null) {
        break missingId;
      }

      id = R.id.typeViewContainer;
      LinearLayout typeViewContainer = rootView.findViewById(id);
      if (typeViewContainer == null) {
        break missingId;
      }

      // The root is cast again here, and the result fills both the root and the cardView
      // arguments.
      return new DialogNewPaymentDebitCardFrontBinding((CardView) rootView, IBANLayout, cardView,
          flipCardImageView, imageViewScheme, layoutCurrency, nameLayout, nameTitleTextView,
          textViewCardName, textViewCardUsage, textViewCurrencyValue, textViewIBAN, textViewType,
          titleIban, typeViewContainer);
    }
    // getResourceName turns the failed id into its resource entry name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
