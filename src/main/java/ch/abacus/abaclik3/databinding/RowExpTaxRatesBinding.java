/*
 * Gives typed, null-checked access to the two text views of the tax-rate row layout. Both inflate
 * overloads load R.layout.row_exp_tax_rates and hand the root to bind, which looks up each child
 * by ID and only then calls the private constructor. Code that already holds an inflated view can
 * call bind directly. A missing child ends in a NullPointerException naming its ID, so an existing
 * instance holds no null field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class RowExpTaxRatesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView taxAmount;

  @NonNull
  public final TextView taxRate;

  private RowExpTaxRatesBinding(@NonNull RelativeLayout rootView, @NonNull TextView taxAmount,
      @NonNull TextView taxRate) {
    this.rootView = rootView;
    this.taxAmount = taxAmount;
    this.taxRate = taxRate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowExpTaxRatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the parent only lends layout parameters, then adds the
   * root itself if asked; passing true with a null parent throws at addView.
   */
  @NonNull
  public static RowExpTaxRatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_exp_tax_rates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowExpTaxRatesBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    missingId: {
      id = R.id.taxAmount;
      TextView taxAmount = rootView.findViewById(id);
      if (taxAmount == null) {
        break missingId;
      }

      id = R.id.taxRate;
      TextView taxRate = rootView.findViewById(id);
      if (taxRate == null) {
        break missingId;
      }

      return new RowExpTaxRatesBinding((RelativeLayout) rootView, taxAmount, taxRate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
