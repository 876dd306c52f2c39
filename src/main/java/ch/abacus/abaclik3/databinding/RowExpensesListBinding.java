/*
 * Gives typed access to the eleven child views of an expense list row whose root is a CardView,
 * among them two IconButton actions, a LayerSliderLayout and five text views. Creation runs one
 * way: an inflate overload loads R.layout.row_expenses_list, bind resolves every child from that
 * root, and the private constructor stores them. Fields are final and set once, so a binding keeps
 * pointing at the views of the root it was built from.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class RowExpensesListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonSync;

  @NonNull
  public final FrameLayout iconLayout;

  @NonNull
  public final ImageView imgExpCategory;

  @NonNull
  public final ImageView imgExpStatus;

  @NonNull
  public final LayerSliderLayout slider;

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

  private RowExpensesListBinding(@NonNull CardView rootView, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonSync, @NonNull FrameLayout iconLayout,
      @NonNull ImageView imgExpCategory, @NonNull ImageView imgExpStatus,
      @NonNull LayerSliderLayout slider, @NonNull TextView txtExpItemError,
      @NonNull TextView txtExpItemStatus, @NonNull TextView txtExpItemSummary,
      @NonNull TextView txtExpItemTitle, @NonNull TextView txtExpItemTotal) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonSync = buttonSync;
    this.iconLayout = iconLayout;
    this.imgExpCategory = imgExpCategory;
    this.imgExpStatus = imgExpStatus;
    this.slider = slider;
    this.txtExpItemError = txtExpItemError;
    this.txtExpItemStatus = txtExpItemStatus;
    this.txtExpItemSummary = txtExpItemSummary;
    this.txtExpItemTitle = txtExpItemTitle;
    this.txtExpItemTotal = txtExpItemTotal;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no LayoutParams from a container and stays detached.
   */
  @NonNull
  public static RowExpensesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is not forwarded to the inflater; the root is inflated detached and added with
   * addView afterwards, so a true flag needs a non-null parent.
   */
  @NonNull
  public static RowExpensesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_expenses_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in a fixed order and stops at the first ID findViewById cannot find, so
   * when several views are absent only the earliest in this order is named in the exception.
   */
  @NonNull
  public static RowExpensesListBinding bind(@NonNull View rootView) {
    // id holds the first view ID that could not be found
    int id;
    // Each step writes its ID to id before the lookup, so breaking out of the block leaves id at
    // the failing view; if button_delete is found but button_sync is not, the block exits with id
    // equal to R.id.button_sync.
    missingId: {
      id = R.id.button_delete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_sync;
      IconButton buttonSync = rootView.findViewById(id);
      if (buttonSync == null) {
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

      id = R.id.slider;
      LayerSliderLayout slider = rootView.findViewById(id);
      if (slider == null) {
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

      // Reached only when all eleven lookups returned a view; the cast throws ClassCastException
      // if the given root is not a CardView.
      return new RowExpensesListBinding((CardView) rootView, buttonDelete, buttonSync, iconLayout,
          imgExpCategory, imgExpStatus, slider, txtExpItemError, txtExpItemStatus, txtExpItemSummary,
          txtExpItemTitle, txtExpItemTotal);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
