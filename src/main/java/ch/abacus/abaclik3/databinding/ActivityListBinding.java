/*
 * Gives typed access to the views of the activity_list layout. Both inflate overloads create the
 * view tree and hand its root to bind. bind looks up each required child by ID and only then
 * builds an instance holding them in final fields, so callers read views from fields instead of
 * searching the tree. The root has to be a CoordinatorLayout, and the view with ID
 * horizontalExpenseFilter is wrapped in its own ViewHorizontalExpenseFilterBinding.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityListBinding implements ViewBinding {
  /**
   * Top element of the inflated layout, returned by getRoot; bind casts the given View to
   * CoordinatorLayout, so a root of any other type throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView activeListViewTitle;

  @NonNull
  public final RecyclerView activitiyList;

  @NonNull
  public final RelativeLayout activityListLayout;

  @NonNull
  public final LinearLayout buttonView;

  /**
   * bind sets this to the root view itself, so it is the same object as rootView and not a child
   * found by ID.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FloatingActionButton createDayFab;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ImageView feedListIcon;

  @NonNull
  public final TextView filterTextView;

  @NonNull
  public final LinearLayout filterView;

  @NonNull
  public final LinearLayout filtersContainer;

  @NonNull
  public final CardView headerView;

  /**
   * Child binding built in bind from the view with ID horizontalExpenseFilter, giving typed access
   * to the views inside that part of the layout.
   */
  @NonNull
  public final ViewHorizontalExpenseFilterBinding horizontalExpenseFilter;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final ImageView reportListIcon;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that instances only come from bind, after every lookup has returned a non-null
   * view.
   */
  private ActivityListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView activeListViewTitle, @NonNull RecyclerView activitiyList,
      @NonNull RelativeLayout activityListLayout, @NonNull LinearLayout buttonView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton createDayFab,
      @NonNull TextView emptyView, @NonNull ImageView feedListIcon,
      @NonNull TextView filterTextView, @NonNull LinearLayout filterView,
      @NonNull LinearLayout filtersContainer, @NonNull CardView headerView,
      @NonNull ViewHorizontalExpenseFilterBinding horizontalExpenseFilter,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull ImageView reportListIcon,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activeListViewTitle = activeListViewTitle;
    this.activitiyList = activitiyList;
    this.activityListLayout = activityListLayout;
    this.buttonView = buttonView;
    this.coordinatorLayout = coordinatorLayout;
    this.createDayFab = createDayFab;
    this.emptyView = emptyView;
    this.feedListIcon = feedListIcon;
    this.filterTextView = filterTextView;
    this.filterView = filterView;
    this.filtersContainer = filtersContainer;
    this.headerView = headerView;
    this.horizontalExpenseFilter = horizontalExpenseFilter;
    this.pullToRefresh = pullToRefresh;
    this.reportListIcon = reportListIcon;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same object that is also exposed as coordinatorLayout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root, which bind needs;
    // attaching happens on the next lines, and a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so when the block is left the message below names
    // the view that was not found.
    int id;
    // A break out of this labeled block skips the return and falls through to the throw; lookups
    // run in this order, so only the first missing view is reported, e.g. with both empty_view and
    // toolbar absent the message names empty_view.
    missingId: {
      id = R.id.activeListViewTitle;
      TextView activeListViewTitle = rootView.findViewById(id);
      if (activeListViewTitle == null) {
        break missingId;
      }

      id = R.id.activitiyList;
      RecyclerView activitiyList = rootView.findViewById(id);
      if (activitiyList == null) {
        break missingId;
      }

      id = R.id.activity_list_layout;
      RelativeLayout activityListLayout = rootView.findViewById(id);
      if (activityListLayout == null) {
        break missingId;
      }

      id = R.id.buttonView;
      LinearLayout buttonView = rootView.findViewById(id);
      if (buttonView == null) {
        break missingId;
      }

      // The root view itself is the coordinator layout
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.createDayFab;
      FloatingActionButton createDayFab = rootView.findViewById(id);
      if (createDayFab == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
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

      id = R.id.filtersContainer;
      LinearLayout filtersContainer = rootView.findViewById(id);
      if (filtersContainer == null) {
        break missingId;
      }

      id = R.id.headerView;
      CardView headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.horizontalExpenseFilter;
      // Found as a plain View because only the nested binding knows the types of the views inside
      // it; the next line builds that binding from this view.
      View horizontalExpenseFilter = rootView.findViewById(id);
      if (horizontalExpenseFilter == null) {
        break missingId;
      }
      ViewHorizontalExpenseFilterBinding binding_horizontalExpenseFilter = ViewHorizontalExpenseFilterBinding.bind(horizontalExpenseFilter);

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

      // Reached only when every lookup succeeded; the root was already cast earlier, so a root of
      // the wrong type has thrown ClassCastException before this point.
      return new ActivityListBinding((CoordinatorLayout) rootView, activeListViewTitle,
          activitiyList, activityListLayout, buttonView, coordinatorLayout, createDayFab, emptyView,
          feedListIcon, filterTextView, filterView, filtersContainer, headerView,
          binding_horizontalExpenseFilter, pullToRefresh, reportListIcon, toolbar);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message;
    // NullPointerException is unchecked, so callers of bind need no throws clause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
