/*
 * Holds typed references to the views of the dialog_expense_payment layout, which has a
 * LinearLayout at its root. Under that root sit a check box, an editable amount field, text views
 * for category, currency and payment method, a toolbar and a constraint panel. Both inflate
 * methods build the view tree and pass it to bind. bind looks up each child by id and either
 * returns a filled instance or throws. The constructor is private and only bind calls it, so each
 * public field is set once and is non-null.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogExpensePaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chkIncluded;

  @NonNull
  public final ConstraintLayout panel;

  /**
   * Not found by id: bind casts the layout root itself into this field, so root and getRoot()
   * refer to one view.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText txtAmount;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtCurrency;

  @NonNull
  public final TextView txtPaymentMethod;

  private DialogExpensePaymentBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chkIncluded,
      @NonNull ConstraintLayout panel, @NonNull LinearLayout root, @NonNull Toolbar toolbar,
      @NonNull EditText txtAmount, @NonNull TextView txtCategory, @NonNull TextView txtCurrency,
      @NonNull TextView txtPaymentMethod) {
    this.rootView = rootView;
    this.chkIncluded = chkIncluded;
    this.panel = panel;
    this.root = root;
    this.toolbar = toolbar;
    this.txtAmount = txtAmount;
    this.txtCategory = txtCategory;
    this.txtCurrency = txtCurrency;
    this.txtPaymentMethod = txtPaymentMethod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExpensePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores any layout params declared on the layout's root
    // element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExpensePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater size layout params for that
    // parent while still returning the layout's own root, which bind needs. Attaching with true
    // would return parent instead. When attachToParent is true, parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.dialog_expense_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExpensePaymentBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order, so if both chkIncluded and panel are absent, the error
      // names chkIncluded.
      id = R.id.chkIncluded;
      CheckBox chkIncluded = rootView.findViewById(id);
      if (chkIncluded == null) {
        break missingId;
      }

      id = R.id.panel;
      ConstraintLayout panel = rootView.findViewById(id);
      if (panel == null) {
        break missingId;
      }

      // If the layout root is not a LinearLayout, this throws ClassCastException rather than the
      // missing-view error.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtAmount;
      EditText txtAmount = rootView.findViewById(id);
      if (txtAmount == null) {
        break missingId;
      }

      id = R.id.txtCategory;
      TextView txtCategory = rootView.findViewById(id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtCurrency;
      TextView txtCurrency = rootView.findViewById(id);
      if (txtCurrency == null) {
        break missingId;
      }

      id = R.id.txtPaymentMethod;
      TextView txtPaymentMethod = rootView.findViewById(id);
      if (txtPaymentMethod == null) {
        break missingId;
      }

      return new DialogExpensePaymentBinding((LinearLayout) rootView, chkIncluded, panel, root,
          toolbar, txtAmount, txtCategory, txtCurrency, txtPaymentMethod);
    }
    // getResourceName yields the full package:type/entry name of the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
