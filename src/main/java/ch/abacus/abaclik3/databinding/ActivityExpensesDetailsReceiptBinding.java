/*
 * Binds the receipt section of the expense details: a ViewPager, a TabLayout and a nested
 * scan-type dropdown include, all under a RelativeLayout root. inflate produces the view and then
 * defers to bind. bind finds the pager and tabs directly and wraps the dropdown view in
 * ExpensesScanTypeDropdownBinding. It throws at the first id that has no view.
 * ActivityExpensesDetailsBinding creates this object from its receipts include.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.abaclik3.R;

import com.google.android.material.tabs.TabLayout;

public final class ActivityExpensesDetailsReceiptBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager receiptPager;

  @NonNull
  public final TabLayout receiptTabs;

  /**
   * This field is a binding rather than a view, so the dropdown's inner views are reached through
   * it and its own root.
   */
  @NonNull
  public final ExpensesScanTypeDropdownBinding scanTypeDropdown;

  private ActivityExpensesDetailsReceiptBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewPager receiptPager, @NonNull TabLayout receiptTabs,
      @NonNull ExpensesScanTypeDropdownBinding scanTypeDropdown) {
    this.rootView = rootView;
    this.receiptPager = receiptPager;
    this.receiptTabs = receiptTabs;
    this.scanTypeDropdown = scanTypeDropdown;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExpensesDetailsReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExpensesDetailsReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_expenses_details_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExpensesDetailsReceiptBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run pager, tabs, dropdown; a break leaves id on the first missing one, and later ids
    // are never checked.
    missingId: {
      id = R.id.receiptPager;
      ViewPager receiptPager = rootView.findViewById(id);
      if (receiptPager == null) {
        break missingId;
      }

      // The id is snake-cased, unlike the camel-cased field it fills.
      id = R.id.receipt_tabs;
      TabLayout receiptTabs = rootView.findViewById(id);
      if (receiptTabs == null) {
        break missingId;
      }

      id = R.id.scanTypeDropdown;
      View scanTypeDropdown = rootView.findViewById(id);
      if (scanTypeDropdown == null) {
        break missingId;
      }
      // Reached only after the pager and tabs were both found; the located view is handed to the
      // dropdown binding to resolve its own children.
      ExpensesScanTypeDropdownBinding binding_scanTypeDropdown = ExpensesScanTypeDropdownBinding.bind(scanTypeDropdown);

      return new ActivityExpensesDetailsReceiptBinding((RelativeLayout) rootView, receiptPager,
          receiptTabs, binding_scanTypeDropdown);
    }
    // Message built from the resource name of whichever id broke the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
