/*
 * Holds typed references to ten views of the expense-details header, whose root is an
 * AppBarLayout. These include a Toolbar inside a CollapsingToolbarLayout, three text views and two
 * images. An instance is made either by inflate, which creates the layout and delegates to bind,
 * or by calling bind on an existing view. bind resolves the ids in a fixed order and stops at the
 * first one with no view, reporting its resource name in a NullPointerException. A returned
 * binding therefore never holds a null field. ActivityExpensesDetailsBinding builds this class
 * from its head include.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityExpensesDetailsHeadBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageView extraMerchantGroupImage;

  @NonNull
  public final TextView extraPaymentLabel;

  @NonNull
  public final ImageView imgReceipt;

  /**
   * Declared as a plain View, so callers get no widget-specific methods from this field and must
   * cast to use any.
   */
  @NonNull
  public final View mainPaymentLabel;

  @NonNull
  public final LinearLayout paymentLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Filled from R.id.toolbar_layout; the field name is the camel-cased form of that snake-cased
   * id.
   */
  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView txtAddComment;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtSubCategory;

  private ActivityExpensesDetailsHeadBinding(@NonNull AppBarLayout rootView,
      @NonNull ImageView extraMerchantGroupImage, @NonNull TextView extraPaymentLabel,
      @NonNull ImageView imgReceipt, @NonNull View mainPaymentLabel,
      @NonNull LinearLayout paymentLabel, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull TextView txtAddComment,
      @NonNull TextView txtCategory, @NonNull TextView txtSubCategory) {
    this.rootView = rootView;
    this.extraMerchantGroupImage = extraMerchantGroupImage;
    this.extraPaymentLabel = extraPaymentLabel;
    this.imgReceipt = imgReceipt;
    this.mainPaymentLabel = mainPaymentLabel;
    this.paymentLabel = paymentLabel;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.txtAddComment = txtAddComment;
    this.txtCategory = txtCategory;
    this.txtSubCategory = txtSubCategory;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExpensesDetailsHeadBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to create layout params from, so the root's
    // layout_ attributes take effect only once it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExpensesDetailsHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater, so the returned root
    // is always the layout's own AppBarLayout, which bind needs for its cast.
    View root = inflater.inflate(R.layout.activity_expenses_details_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExpensesDetailsHeadBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup, so a null result leaves id naming exactly the missing
    // view. For example, if txtCategory is absent, the eight earlier lookups succeed,
    // txtSubCategory is never checked, and the exception names txtCategory.
    missingId: {
      id = R.id.extraMerchantGroupImage;
      ImageView extraMerchantGroupImage = rootView.findViewById(id);
      if (extraMerchantGroupImage == null) {
        break missingId;
      }

      id = R.id.extraPaymentLabel;
      TextView extraPaymentLabel = rootView.findViewById(id);
      if (extraPaymentLabel == null) {
        break missingId;
      }

      id = R.id.imgReceipt;
      ImageView imgReceipt = rootView.findViewById(id);
      if (imgReceipt == null) {
        break missingId;
      }

      id = R.id.mainPaymentLabel;
      View mainPaymentLabel = rootView.findViewById(id);
      if (mainPaymentLabel == null) {
        break missingId;
      }

      id = R.id.paymentLabel;
      // findViewById casts its result to the declared type, so a view with this id but a different
      // class fails with ClassCastException, not with the missing-view message.
      LinearLayout paymentLabel = rootView.findViewById(id);
      if (paymentLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.txtAddComment;
      TextView txtAddComment = rootView.findViewById(id);
      if (txtAddComment == null) {
        break missingId;
      }

      id = R.id.txtCategory;
      TextView txtCategory = rootView.findViewById(id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtSubCategory;
      TextView txtSubCategory = rootView.findViewById(id);
      if (txtSubCategory == null) {
        break missingId;
      }

      // The root must itself be an AppBarLayout; the cast is not checked before this point.
      return new ActivityExpensesDetailsHeadBinding((AppBarLayout) rootView,
          extraMerchantGroupImage, extraPaymentLabel, imgReceipt, mainPaymentLabel, paymentLabel,
          toolbar, toolbarLayout, txtAddComment, txtCategory, txtSubCategory);
    }
    // Only the first absent id is reported, even if several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
