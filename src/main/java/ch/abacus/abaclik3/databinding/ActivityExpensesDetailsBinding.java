/*
 * Wraps the expense-details screen, whose root is a CoordinatorLayout, and exposes three included
 * sub-layouts as their own binding objects: body, head and receipts. Callers either inflate the
 * layout, optionally attaching it to a parent, or bind a root they already have. Both paths end in
 * bind, which finds each include by id, hands the found view to the matching child binding's bind,
 * and throws as soon as one is absent. The constructor is private and called only from bind, so a
 * returned instance has every field set.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ActivityExpensesDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActivityExpensesDetailsBodyBinding body;

  @NonNull
  public final ActivityExpensesDetailsHeadBinding head;

  @NonNull
  public final ActivityExpensesDetailsReceiptBinding receipts;

  private ActivityExpensesDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActivityExpensesDetailsBodyBinding body,
      @NonNull ActivityExpensesDetailsHeadBinding head,
      @NonNull ActivityExpensesDetailsReceiptBinding receipts) {
    this.rootView = rootView;
    this.body = body;
    this.head = head;
    this.receipts = receipts;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExpensesDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExpensesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's own attach flag is kept false, so the call returns the layout's root rather
    // than the parent; attaching is then done by addView only when asked, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_expenses_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExpensesDetailsBinding bind(@NonNull View rootView) {
    // The body specifies an inclusion.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the id that was not
    // found. Reaching the return inside the block means all three lookups succeeded.
    missingId: {
      id = R.id.body;
      View body = rootView.findViewById(id);
      if (body == null) {
        break missingId;
      }
      // The body's child binding is built before head is looked up, so a problem inside the body
      // include surfaces here, before head or receipts are checked.
      ActivityExpensesDetailsBodyBinding binding_body = ActivityExpensesDetailsBodyBinding.bind(body);

      // The head specifies an inclusion.
      id = R.id.head;
      View head = rootView.findViewById(id);
      if (head == null) {
        break missingId;
      }
      ActivityExpensesDetailsHeadBinding binding_head = ActivityExpensesDetailsHeadBinding.bind(head);

      // The receipts specifies an inclusion.
      id = R.id.receipts;
      View receipts = rootView.findViewById(id);
      if (receipts == null) {
        break missingId;
      }
      ActivityExpensesDetailsReceiptBinding binding_receipts = ActivityExpensesDetailsReceiptBinding.bind(receipts);

      // The cast requires the given root to be a CoordinatorLayout; any other view type fails with
      // ClassCastException rather than the missing-view error.
      return new ActivityExpensesDetailsBinding((CoordinatorLayout) rootView, binding_body,
          binding_head, binding_receipts);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message. For example, if head is absent, id still equals R.id.head, so the exception names
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
