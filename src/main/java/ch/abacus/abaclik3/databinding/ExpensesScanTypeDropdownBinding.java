/*
 * Gives typed access to the expenses_scan_type_dropdown layout, where an invoice row and a receipt
 * row each carry a text and a selected-state icon, below a scan type title and indicator. inflate
 * creates the tree and passes it to bind, which resolves nine ids in a fixed order and throws a
 * NullPointerException naming the first missing one. The outer LinearLayout is stored twice, as
 * the private root and as selectScanTypeContainer, so both names point to one object.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ExpensesScanTypeDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout invoiceRow;

  @NonNull
  public final ImageView invoiceSelectedIndicator;

  @NonNull
  public final TextView invoiceTextView;

  @NonNull
  public final RelativeLayout receiptRow;

  @NonNull
  public final ImageView receiptSelectedIndicator;

  @NonNull
  public final TextView receiptTextView;

  @NonNull
  public final LinearLayout scanTypeContainer;

  @NonNull
  public final ImageView scanTypeSelectionIndicator;

  @NonNull
  public final TextView scanTypeTitle;

  @NonNull
  public final LinearLayout selectScanTypeContainer;

  /**
   * Private; only bind creates instances, after all nine lookups succeed.
   */
  private ExpensesScanTypeDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout invoiceRow, @NonNull ImageView invoiceSelectedIndicator,
      @NonNull TextView invoiceTextView, @NonNull RelativeLayout receiptRow,
      @NonNull ImageView receiptSelectedIndicator, @NonNull TextView receiptTextView,
      @NonNull LinearLayout scanTypeContainer, @NonNull ImageView scanTypeSelectionIndicator,
      @NonNull TextView scanTypeTitle, @NonNull LinearLayout selectScanTypeContainer) {
    this.rootView = rootView;
    this.invoiceRow = invoiceRow;
    this.invoiceSelectedIndicator = invoiceSelectedIndicator;
    this.invoiceTextView = invoiceTextView;
    this.receiptRow = receiptRow;
    this.receiptSelectedIndicator = receiptSelectedIndicator;
    this.receiptTextView = receiptTextView;
    this.scanTypeContainer = scanTypeContainer;
    this.scanTypeSelectionIndicator = scanTypeSelectionIndicator;
    this.scanTypeTitle = scanTypeTitle;
    this.selectScanTypeContainer = selectScanTypeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpensesScanTypeDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root receives no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpensesScanTypeDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added manually below, so this
    // method still returns the layout root.
    View root = inflater.inflate(R.layout.expenses_scan_type_dropdown, parent, false);
    // Requires a non-null parent when attaching; a null parent here ends in a NullPointerException
    // from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpensesScanTypeDropdownBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Order matters for the error: if both receiptRow and scanTypeTitle are absent, the message
      // names receiptRow because it is checked first.
      id = R.id.invoiceRow;
      RelativeLayout invoiceRow = rootView.findViewById(id);
      if (invoiceRow == null) {
        break missingId;
      }

      id = R.id.invoiceSelectedIndicator;
      ImageView invoiceSelectedIndicator = rootView.findViewById(id);
      if (invoiceSelectedIndicator == null) {
        break missingId;
      }

      id = R.id.invoiceTextView;
      TextView invoiceTextView = rootView.findViewById(id);
      if (invoiceTextView == null) {
        break missingId;
      }

      id = R.id.receiptRow;
      RelativeLayout receiptRow = rootView.findViewById(id);
      if (receiptRow == null) {
        break missingId;
      }

      id = R.id.receiptSelectedIndicator;
      ImageView receiptSelectedIndicator = rootView.findViewById(id);
      if (receiptSelectedIndicator == null) {
        break missingId;
      }

      id = R.id.receiptTextView;
      TextView receiptTextView = rootView.findViewById(id);
      if (receiptTextView == null) {
        break missingId;
      }

      id = R.id.scanTypeContainer;
      LinearLayout scanTypeContainer = rootView.findViewById(id);
      if (scanTypeContainer == null) {
        break missingId;
      }

      id = R.id.scanTypeSelectionIndicator;
      ImageView scanTypeSelectionIndicator = rootView.findViewById(id);
      if (scanTypeSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.scanTypeTitle;
      TextView scanTypeTitle = rootView.findViewById(id);
      if (scanTypeTitle == null) {
        break missingId;
      }

      // No lookup is made for this container because it is the root itself, so a root of the wrong
      // type shows up as a ClassCastException here rather than as a missing-id error.
      LinearLayout selectScanTypeContainer = (LinearLayout) rootView;

      return new ExpensesScanTypeDropdownBinding((LinearLayout) rootView, invoiceRow,
          invoiceSelectedIndicator, invoiceTextView, receiptRow, receiptSelectedIndicator,
          receiptTextView, scanTypeContainer, scanTypeSelectionIndicator, scanTypeTitle,
          selectScanTypeContainer);
    }
    // id still holds the value set just before the failed lookup; getResourceName maps it to a
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
