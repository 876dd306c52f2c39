/*
 * Binds the payment_medium_details_activity layout, whose root is a NestedScrollCoordinatorLayout,
 * to its nine form views: edit fields for bank, comment and label, rows and texts for card
 * expiration and card number, an ItemView for the default currency and a Spinner for type. inflate
 * creates the tree, and bind resolves each view by id in alphabetical field order, stopping at the
 * first that is missing. That missing id is named in a NullPointerException, so every field of a
 * returned binding holds a view found in the tree.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.NestedScrollCoordinatorLayout;
import ch.abacus.android.lib.widget.ItemView;

public final class PaymentMediumDetailsActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot as the layout's own root type, so callers reach
   * NestedScrollCoordinatorLayout methods without casting.
   */
  @NonNull
  private final NestedScrollCoordinatorLayout rootView;

  @NonNull
  public final EditText bankText;

  /**
   * Row containers are bound separately from the texts, giving a caller a handle on each whole row
   * as well as its text view.
   */
  @NonNull
  public final LinearLayout cardExpirationRow;

  @NonNull
  public final TextView cardExpirationText;

  @NonNull
  public final LinearLayout cardNumberRow;

  @NonNull
  public final TextView cardNumberText;

  @NonNull
  public final EditText commentText;

  /**
   * The lookup result is cast to ItemView, so the view under default_currency_spinner must be an
   * ItemView or bind throws ClassCastException.
   */
  @NonNull
  public final ItemView defaultCurrencySpinner;

  @NonNull
  public final EditText labelText;

  @NonNull
  public final Spinner typeSpinner;

  private PaymentMediumDetailsActivityBinding(
      @NonNull final NestedScrollCoordinatorLayout rootView, @NonNull final EditText bankText,
      @NonNull final LinearLayout cardExpirationRow, @NonNull final TextView cardExpirationText,
      @NonNull final LinearLayout cardNumberRow, @NonNull final TextView cardNumberText,
      @NonNull final EditText commentText, @NonNull final ItemView defaultCurrencySpinner,
      @NonNull final EditText labelText, @NonNull final Spinner typeSpinner) {
    this.rootView = rootView;
    this.bankText = bankText;
    this.cardExpirationRow = cardExpirationRow;
    this.cardExpirationText = cardExpirationText;
    this.cardNumberRow = cardNumberRow;
    this.cardNumberText = cardNumberText;
    this.commentText = commentText;
    this.defaultCurrencySpinner = defaultCurrencySpinner;
    this.labelText = labelText;
    this.typeSpinner = typeSpinner;
  }

  @Override
  @NonNull
  public NestedScrollCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMediumDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentMediumDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout parameters come from the parent; attaching is the separate step below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.payment_medium_details_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMediumDetailsActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.bank_text;
      EditText bankText = rootView.findViewById(id);
      if (bankText == null) {
        break missingId;
      }

      // Example: if bank_text is found but card_expiration_row is not, id holds
      // card_expiration_row at the break and the message names it; the later seven lookups never
      // run.
      id = R.id.card_expiration_row;
      LinearLayout cardExpirationRow = rootView.findViewById(id);
      if (cardExpirationRow == null) {
        break missingId;
      }

      id = R.id.card_expiration_text;
      TextView cardExpirationText = rootView.findViewById(id);
      if (cardExpirationText == null) {
        break missingId;
      }

      id = R.id.card_number_row;
      LinearLayout cardNumberRow = rootView.findViewById(id);
      if (cardNumberRow == null) {
        break missingId;
      }

      id = R.id.card_number_text;
      TextView cardNumberText = rootView.findViewById(id);
      if (cardNumberText == null) {
        break missingId;
      }

      id = R.id.comment_text;
      EditText commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.default_currency_spinner;
      ItemView defaultCurrencySpinner = rootView.findViewById(id);
      if (defaultCurrencySpinner == null) {
        break missingId;
      }

      id = R.id.label_text;
      EditText labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.type_spinner;
      Spinner typeSpinner = rootView.findViewById(id);
      if (typeSpinner == null) {
        break missingId;
      }

      // Every lookup succeeded; the root must be a NestedScrollCoordinatorLayout or this cast
      // throws ClassCastException.
      return new PaymentMediumDetailsActivityBinding((NestedScrollCoordinatorLayout) rootView,
          bankText, cardExpirationRow, cardExpirationText, cardNumberRow, cardNumberText,
          commentText, defaultCurrencySpinner, labelText, typeSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
