/*
 * Binds the expense-list screen: a CoordinatorLayout root holding a Toolbar, a CardView, a
 * RecyclerView inside a SwipeRefreshLayout, a TextView for the empty state, and a second
 * CoordinatorLayout. Two of its parts are includes, createExpenseFab and horizontalExpenseFilter,
 * and are exposed as their own bindings. Of the seventeen public fields, sixteen come from id
 * lookups in bind. The remaining one, coordinatorLayoutExpensesList, is the root itself. Either
 * inflate path ends in bind, which throws on the first missing id, so a returned instance has no
 * null field.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ActivityExpensesListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView activeListViewTitle;

  @NonNull
  public final RelativeLayout backgroundView;

  @NonNull
  public final LinearLayout buttonView;

  /**
   * Refers to the same object as rootView; getRoot and this field return one instance, not a
   * parent and a child.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayoutExpensesList;

  @NonNull
  public final ExpandableFabBinding createExpenseFab;

  @NonNull
  public final TextView emptyView;

  /**
   * A separate CoordinatorLayout found by id beneath the root, distinct from both rootView and
   * coordinatorLayoutExpensesList.
   */
  @NonNull
  public final CoordinatorLayout fabRootView;

  @NonNull
  public final ImageView feedListIcon;

  @NonNull
  public final TextView filterTextView;

  @NonNull
  public final LinearLayout filterView;

  @NonNull
  public final CardView headerView;

  @NonNull
  public final ViewHorizontalExpenseFilterBinding horizontalExpenseFilter;

  @NonNull
  public final RecyclerView lstExpenses;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final ImageView reportListIcon;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout viewHeader;

  /**
   * Receives the root twice, as rootView and as coordinatorLayoutExpensesList; bind passes the
   * same view to both parameters.
   */
  private ActivityExpensesListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView activeListViewTitle, @NonNull RelativeLayout backgroundView,
      @NonNull LinearLayout buttonView, @NonNull CoordinatorLayout coordinatorLayoutExpensesList,
      @NonNull ExpandableFabBinding createExpenseFab, @NonNull TextView emptyView,
      @NonNull CoordinatorLayout fabRootView, @NonNull ImageView feedListIcon,
      @NonNull TextView filterTextView, @NonNull LinearLayout filterView,
      @NonNull CardView headerView, @NonNull ViewHorizontalExpenseFilterBinding horizontalExpenseFilter,
      @NonNull RecyclerView lstExpenses, @NonNull SwipeRefreshLayout pullToRefresh,
      @NonNull ImageView reportListIcon, @NonNull Toolbar toolbar,
      @NonNull LinearLayout viewHeader) {
    this.rootView = rootView;
    this.activeListViewTitle = activeListViewTitle;
    this.backgroundView = backgroundView;
    this.buttonView = buttonView;
    this.coordinatorLayoutExpensesList = coordinatorLayoutExpensesList;
    this.createExpenseFab = createExpenseFab;
    this.emptyView = emptyView;
    this.fabRootView = fabRootView;
    this.feedListIcon = feedListIcon;
    this.filterTextView = filterTextView;
    this.filterView = filterView;
    this.headerView = headerView;
    this.horizontalExpenseFilter = horizontalExpenseFilter;
    this.lstExpenses = lstExpenses;
    this.pullToRefresh = pullToRefresh;
    this.reportListIcon = reportListIcon;
    this.toolbar = toolbar;
    this.viewHeader = viewHeader;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExpensesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached binding; the caller adds getRoot to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExpensesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so bind always receives the layout's own root; the
    // optional addView afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_expenses_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExpensesListBinding bind(@NonNull View rootView) {
    int id;
    // Sixteen lookups run in a fixed order, and a break leaves id on the failing one. For example,
    // if pullToRefresh is absent, the twelve lookups before it succeed, both include bindings have
    // already been built, and the exception names pullToRefresh.
    missingId: {
      id = R.id.activeListViewTitle;
      TextView activeListViewTitle = rootView.findViewById(id);
      if (activeListViewTitle == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      RelativeLayout backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.buttonView;
      LinearLayout buttonView = rootView.findViewById(id);
      if (buttonView == null) {
        break missingId;
      }

      // No lookup is made for this field: the root is cast and reused, so this step cannot produce
      // the missing-view error, only a ClassCastException if the root is not a CoordinatorLayout.
      CoordinatorLayout coordinatorLayoutExpensesList = (CoordinatorLayout) rootView;

      id = R.id.createExpenseFab;
      View createExpenseFab = rootView.findViewById(id);
      if (createExpenseFab == null) {
        break missingId;
      }
      // The include is wrapped in its child binding right away, before empty_view is looked up, so
      // problems within it surface ahead of the later checks.
      ExpandableFabBinding binding_createExpenseFab = ExpandableFabBinding.bind(createExpenseFab);

      // The snake-cased id empty_view fills the camel-cased field emptyView; lst_expenses below
      // follows the same pattern.
      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fabRootView;
      CoordinatorLayout fabRootView = rootView.findViewById(id);
      if (fabRootView == null) {
        break missingId;
      }

      id = R.id.feedListIcon;
      ImageView feedListIcon = rootView.findViewById(id);
      if (feedListIcon == null) {
        break missingId;
      }

      id = R.id.filterTextView;
      TextView filterTextView = rootView.findViewById(id);
      if (filterTextView == null) {
        break missingId;
      }

      id = R.id.filterView;
      LinearLayout filterView = rootView.findViewById(id);
      if (filterView == null) {
        break missingId;
      }

      id = R.id.headerView;
      CardView headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.horizontalExpenseFilter;
      View horizontalExpenseFilter = rootView.findViewById(id);
      if (horizontalExpenseFilter == null) {
        break missingId;
      }
      // Second include on this screen, bound immediately after its view is found, like
      // createExpenseFab.
      ViewHorizontalExpenseFilterBinding binding_horizontalExpenseFilter = ViewHorizontalExpenseFilterBinding.bind(horizontalExpenseFilter);

      id = R.id.lst_expenses;
      RecyclerView lstExpenses = rootView.findViewById(id);
      if (lstExpenses == null) {
        break missingId;
      }

      id = R.id.pullToRefresh;
      SwipeRefreshLayout pullToRefresh = rootView.findViewById(id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.reportListIcon;
      ImageView reportListIcon = rootView.findViewById(id);
      if (reportListIcon == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewHeader;
      LinearLayout viewHeader = rootView.findViewById(id);
      if (viewHeader == null) {
        break missingId;
      }

      // rootView is passed both as the root and as coordinatorLayoutExpensesList, matching the
      // cast made earlier.
      return new ActivityExpensesListBinding((CoordinatorLayout) rootView, activeListViewTitle,
          backgroundView, buttonView, coordinatorLayoutExpensesList, binding_createExpenseFab,
          emptyView, fabRootView, feedListIcon, filterTextView, filterView, headerView,
          binding_horizontalExpenseFilter, lstExpenses, pullToRefresh, reportListIcon, toolbar,
          viewHeader);
    }
    // Reached only through a break, when id holds the first lookup that returned null; its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
