/*
 * Gives typed access to a dialog layout whose root is a LinearLayout, with two RelativeLayout
 * containers and four ImageViews named in credit and debit pairs. inflate creates the layout and
 * calls bind. bind checks the six children in a fixed order and throws on the first one that is
 * missing. When all are present, it builds the binding through the private constructor.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * Dieses Dialog enthält die Auswahl der "Payment"-Arten - Credit oder Debitcard
 */
public final class DialogNewPaymentTypeSelectionBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout creditCardContainer;

  @NonNull
  public final ImageView creditIcon;

  @NonNull
  public final ImageView creditNext;

  @NonNull
  public final RelativeLayout debitCardContainer;

  @NonNull
  public final ImageView debitIcon;

  @NonNull
  public final ImageView debitNext;

  /**
   * Private, so instances exist only after bind has found all six children.
   */
  private DialogNewPaymentTypeSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout creditCardContainer, @NonNull ImageView creditIcon,
      @NonNull ImageView creditNext, @NonNull RelativeLayout debitCardContainer,
      @NonNull ImageView debitIcon, @NonNull ImageView debitNext) {
    this.rootView = rootView;
    this.creditCardContainer = creditCardContainer;
    this.creditIcon = creditIcon;
    this.creditNext = creditNext;
    this.debitCardContainer = debitCardContainer;
    this.debitIcon = debitIcon;
    this.debitNext = debitNext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewPaymentTypeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewPaymentTypeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only provides layout params. The addView below attaches it
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_new_payment_type_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewPaymentTypeSelectionBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Each id is stored before its lookup, so a break leaves id pointing at the missing view.
    missingId: {
      id = R.id.creditCardContainer;
      RelativeLayout creditCardContainer = rootView.findViewById(id);
      if (creditCardContainer == null) {
        break missingId;
      }

      id = R.id.creditIcon;
      ImageView creditIcon = rootView.findViewById(id);
      if (creditIcon == null) {
        break missingId;
      }

      id = R.id.creditNext;
      ImageView creditNext = rootView.findViewById(id);
      if (creditNext == null) {
        break missingId;
      }

      id = R.id.debitCardContainer;
      RelativeLayout debitCardContainer = rootView.findViewById(id);
      if (debitCardContainer == null) {
        break missingId;
      }

      id = R.id.debitIcon;
      ImageView debitIcon = rootView.findViewById(id);
      if (debitIcon == null) {
        break missingId;
      }

      id = R.id.debitNext;
      ImageView debitNext = rootView.findViewById(id);
      if (debitNext == null) {
        break missingId;
      }

      // The cast runs only after all six lookups succeed, so a missing child is reported before a
      // root that is not a LinearLayout.
      return new DialogNewPaymentTypeSelectionBinding((LinearLayout) rootView, creditCardContainer,
          creditIcon, creditNext, debitCardContainer, debitIcon, debitNext);
    }
    // Only the first missing view in lookup order is named. For example, if creditNext and
    // debitIcon are both absent, the message names creditNext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
