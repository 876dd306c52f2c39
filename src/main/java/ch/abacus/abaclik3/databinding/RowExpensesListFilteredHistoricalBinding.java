/*
 * Gives typed access to the nine child views of the filtered historical expense row, rooted in a
 * RelativeLayout. The two inflate overloads load R.layout.row_expenses_list_filtered_historical
 * and pass the root to bind, which finds each child and only then calls the private constructor.
 * Compared with the expense list row, this row adds a filter title text view and has no delete,
 * sync or slider views, while the remaining IDs match.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class RowExpensesListFilteredHistoricalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView filterTitleTextView;

  @NonNull
  public final FrameLayout iconLayout;

  @NonNull
  public final ImageView imgExpCategory;

  @NonNull
  public final ImageView imgExpStatus;

  @NonNull
  public final TextView txtExpItemError;

  @NonNull
  public final TextView txtExpItemStatus;

  @NonNull
  public final TextView txtExpItemSummary;

  @NonNull
  public final TextView txtExpItemTitle;

  @NonNull
  public final TextView txtExpItemTotal;

  private RowExpensesListFilteredHistoricalBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView filterTitleTextView, @NonNull FrameLayout iconLayout,
      @NonNull ImageView imgExpCategory, @NonNull ImageView imgExpStatus,
      @NonNull TextView txtExpItemError, @NonNull TextView txtExpItemStatus,
      @NonNull TextView txtExpItemSummary, @NonNull TextView txtExpItemTitle,
      @NonNull TextView txtExpItemTotal) {
    this.rootView = rootView;
    this.filterTitleTextView = filterTitleTextView;
    this.iconLayout = iconLayout;
    this.imgExpCategory = imgExpCategory;
    this.imgExpStatus = imgExpStatus;
    this.txtExpItemError = txtExpItemError;
    this.txtExpItemStatus = txtExpItemStatus;
    this.txtExpItemSummary = txtExpItemSummary;
    this.txtExpItemTitle = txtExpItemTitle;
    this.txtExpItemTotal = txtExpItemTotal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching.
   */
  @NonNull
  public static RowExpensesListFilteredHistoricalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root; attaching happens through addView only when
   * attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static RowExpensesListFilteredHistoricalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_expenses_list_filtered_historical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the nine children in declaration order and fails on the first one absent, so a
   * missing filterTitleTextView is reported even if later views are also gone.
   */
  @NonNull
  public static RowExpensesListFilteredHistoricalBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    // id is set before every lookup, so leaving the block by break keeps the ID that failed; for
    // example, finding filterTitleTextView and iconLayout but not img_exp_category exits with id =
    // R.id.img_exp_category.
    missingId: {
      id = R.id.filterTitleTextView;
      TextView filterTitleTextView = rootView.findViewById(id);
      if (filterTitleTextView == null) {
        break missingId;
      }

      id = R.id.iconLayout;
      FrameLayout iconLayout = rootView.findViewById(id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.img_exp_category;
      ImageView imgExpCategory = rootView.findViewById(id);
      if (imgExpCategory == null) {
        break missingId;
      }

      id = R.id.img_exp_status;
      ImageView imgExpStatus = rootView.findViewById(id);
      if (imgExpStatus == null) {
        break missingId;
      }

      id = R.id.txt_exp_itemError;
      TextView txtExpItemError = rootView.findViewById(id);
      if (txtExpItemError == null) {
        break missingId;
      }

      id = R.id.txt_exp_itemStatus;
      TextView txtExpItemStatus = rootView.findViewById(id);
      if (txtExpItemStatus == null) {
        break missingId;
      }

      id = R.id.txt_exp_itemSummary;
      TextView txtExpItemSummary = rootView.findViewById(id);
      if (txtExpItemSummary == null) {
        break missingId;
      }

      id = R.id.txt_exp_itemTitle;
      TextView txtExpItemTitle = rootView.findViewById(id);
      if (txtExpItemTitle == null) {
        break missingId;
      }

      id = R.id.txt_exp_itemTotal;
      TextView txtExpItemTotal = rootView.findViewById(id);
      if (txtExpItemTotal == null) {
        break missingId;
      }

      // Only reached after every lookup succeeded; a root that is not a RelativeLayout throws
      // ClassCastException here, after the lookups.
      return new RowExpensesListFilteredHistoricalBinding((RelativeLayout) rootView,
          filterTitleTextView, iconLayout, imgExpCategory, imgExpStatus, txtExpItemError,
          txtExpItemStatus, txtExpItemSummary, txtExpItemTitle, txtExpItemTotal);
    }
    // Builds the message from the resource name of the failing ID, reached only through a break
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
