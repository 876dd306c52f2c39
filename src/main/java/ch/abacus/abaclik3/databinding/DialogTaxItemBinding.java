/*
 * Holds the view tree of the dialog_tax_item layout: a LinearLayout root with an amount input, two
 * text views and a Spinner. Each inflate method creates the tree and delegates to bind. bind
 * fetches the four children by id in order and returns a filled binding, or throws a
 * NullPointerException naming the first id that is not under the root.
 */
package ch.abacus.abaclik3.databinding;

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

import ch.abacus.abaclik3.R;

public final class DialogTaxItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText amount;

  @NonNull
  public final TextView currencyTextView;

  @NonNull
  public final TextView taxNote;

  @NonNull
  public final Spinner taxRates;

  private DialogTaxItemBinding(@NonNull LinearLayout rootView, @NonNull EditText amount,
      @NonNull TextView currencyTextView, @NonNull TextView taxNote, @NonNull Spinner taxRates) {
    this.rootView = rootView;
    this.amount = amount;
    this.currencyTextView = currencyTextView;
    this.taxNote = taxNote;
    this.taxRates = taxRates;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTaxItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached with no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTaxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching. The parent, if given, only sets up layout
    // parameters compatible with it.
    View root = inflater.inflate(R.layout.dialog_tax_item, parent, false);
    if (attachToParent) {
      // A null parent here throws when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTaxItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from this block signals a failed lookup, skipping construction so id can be turned
    // into a name below.
    missingId: {
      id = R.id.amount;
      // amount must be an EditText or a subclass; another view type with this id makes the
      // assignment throw a ClassCastException.
      EditText amount = rootView.findViewById(id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.currencyTextView;
      // EditText extends TextView, so an EditText under this id would also satisfy the TextView
      // lookup.
      TextView currencyTextView = rootView.findViewById(id);
      if (currencyTextView == null) {
        break missingId;
      }

      id = R.id.tax_note;
      TextView taxNote = rootView.findViewById(id);
      if (taxNote == null) {
        break missingId;
      }

      id = R.id.tax_rates;
      Spinner taxRates = rootView.findViewById(id);
      if (taxRates == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new DialogTaxItemBinding((LinearLayout) rootView, amount, currencyTextView, taxNote,
          taxRates);
    }
    // If amount and tax_rates are both absent, only amount is reported, because it is checked
    // first and the block exits there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
