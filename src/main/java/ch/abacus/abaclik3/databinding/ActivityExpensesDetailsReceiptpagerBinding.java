/*
 * Gives typed access to seven views of the receipt-pager layout, whose root is a RelativeLayout.
 * They are a FloatingActionButton, a HorizontalScrollView, three ImageViews, a RelativeLayout
 * container and a TextView. None is an include, so each field is a view found directly by id.
 * inflate creates the layout and passes its root to bind. bind checks the ids in declaration order
 * and either returns a fully populated binding or throws on the first missing id.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityExpensesDetailsReceiptpagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final ImageView imgReceiptAdd;

  @NonNull
  public final ImageView imgReceiptAddNext;

  @NonNull
  public final ImageView imgReceiptThumb;

  /**
   * Despite its name this is a RelativeLayout container, not a button; the FloatingActionButton is
   * held in fab.
   */
  @NonNull
  public final RelativeLayout receiptAddFab;

  @NonNull
  public final TextView txtReceiptAdd;

  /**
   * Private and reached only from bind, after every lookup has returned a non-null view.
   */
  private ActivityExpensesDetailsReceiptpagerBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull HorizontalScrollView horizontalScrollView,
      @NonNull ImageView imgReceiptAdd, @NonNull ImageView imgReceiptAddNext,
      @NonNull ImageView imgReceiptThumb, @NonNull RelativeLayout receiptAddFab,
      @NonNull TextView txtReceiptAdd) {
    this.rootView = rootView;
    this.fab = fab;
    this.horizontalScrollView = horizontalScrollView;
    this.imgReceiptAdd = imgReceiptAdd;
    this.imgReceiptAddNext = imgReceiptAddNext;
    this.imgReceiptThumb = imgReceiptThumb;
    this.receiptAddFab = receiptAddFab;
    this.txtReceiptAdd = txtReceiptAdd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExpensesDetailsReceiptpagerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent; the result is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExpensesDetailsReceiptpagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root; when attachToParent
    // is true, parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.activity_expenses_details_receiptpager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExpensesDetailsReceiptpagerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one shared exit. For example, if imgReceiptThumb
    // is missing, fab through imgReceiptAddNext have been found, receiptAddFab and txtReceiptAdd
    // are skipped, and id names imgReceiptThumb.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      // The type parameter of findViewById is inferred from the variable, so a mismatch between
      // the layout and this declared type fails with ClassCastException.
      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = rootView.findViewById(id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.imgReceiptAdd;
      ImageView imgReceiptAdd = rootView.findViewById(id);
      if (imgReceiptAdd == null) {
        break missingId;
      }

      id = R.id.imgReceiptAddNext;
      ImageView imgReceiptAddNext = rootView.findViewById(id);
      if (imgReceiptAddNext == null) {
        break missingId;
      }

      id = R.id.imgReceiptThumb;
      ImageView imgReceiptThumb = rootView.findViewById(id);
      if (imgReceiptThumb == null) {
        break missingId;
      }

      id = R.id.receiptAddFab;
      RelativeLayout receiptAddFab = rootView.findViewById(id);
      if (receiptAddFab == null) {
        break missingId;
      }

      id = R.id.txtReceiptAdd;
      TextView txtReceiptAdd = rootView.findViewById(id);
      if (txtReceiptAdd == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all seven lookups have succeeded.
      return new ActivityExpensesDetailsReceiptpagerBinding((RelativeLayout) rootView, fab,
          horizontalScrollView, imgReceiptAdd, imgReceiptAddNext, imgReceiptThumb, receiptAddFab,
          txtReceiptAdd);
    }
    // Resolves the failing id to its resource name so the exception message shows a readable
    // identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
