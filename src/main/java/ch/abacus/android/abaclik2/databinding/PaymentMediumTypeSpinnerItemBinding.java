/*
 * Binds the payment_medium_type_spinner_item layout: a name text view and a type icon under a
 * LinearLayout root. inflate produces the views and defers to bind, which finds the name before
 * the icon and keeps both with the root. A missing child is reported by its resource name in a
 * NullPointerException; with both missing, only name_text is named since the search stops there.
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
import ch.abacus.android.lib.widget.IconView;

public final class PaymentMediumTypeSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final IconView typeIcon;

  private PaymentMediumTypeSpinnerItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView nameText, @NonNull final IconView typeIcon) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMediumTypeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The item is inflated with no parent, so it is returned unattached and without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentMediumTypeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the explicit addView below rather than by the inflater, and
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.payment_medium_type_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMediumTypeSpinnerItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.name_text;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new PaymentMediumTypeSpinnerItemBinding((LinearLayout) rootView, nameText, typeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
