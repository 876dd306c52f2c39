/*
 * Binds the views of the absence list layout, whose root is a CoordinatorLayout holding the list,
 * a refresh container, an add button, a toolbar and an empty-state text. The inflate methods build
 * the tree and pass its root to bind. bind checks each required child and builds the binding, or
 * throws with the first missing id.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityAbsencesListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView absencesList;

  @NonNull
  public final FloatingActionButton addFab;

  /**
   * Not looked up by id: bind stores the root itself here, so this field and getRoot() return the
   * same object.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayoutAbsencesList;

  @NonNull
  public final SwipeRefreshLayout pullToRefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtEmptyView;

  private ActivityAbsencesListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView absencesList, @NonNull FloatingActionButton addFab,
      @NonNull CoordinatorLayout coordinatorLayoutAbsencesList,
      @NonNull SwipeRefreshLayout pullToRefresh, @NonNull Toolbar toolbar,
      @NonNull TextView txtEmptyView) {
    this.rootView = rootView;
    this.absencesList = absencesList;
    this.addFab = addFab;
    this.coordinatorLayoutAbsencesList = coordinatorLayoutAbsencesList;
    this.pullToRefresh = pullToRefresh;
    this.toolbar = toolbar;
    this.txtEmptyView = txtEmptyView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAbsencesListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach; the root's layout attributes are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAbsencesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, and attaching is left to the explicit branch
    // below; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_absences_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAbsencesListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The id in hand at a break is the one reported, and lookups stop at the first null.
    missingId: {
      id = R.id.absences_list;
      RecyclerView absencesList = rootView.findViewById(id);
      if (absencesList == null) {
        break missingId;
      }

      id = R.id.add_fab;
      FloatingActionButton addFab = rootView.findViewById(id);
      if (addFab == null) {
        break missingId;
      }

      // This cast runs in the middle of the lookups. A root that is not a CoordinatorLayout throws
      // ClassCastException here, but only after absences_list and add_fab were found; if either of
      // those is missing, the missing id is reported instead.
      CoordinatorLayout coordinatorLayoutAbsencesList = (CoordinatorLayout) rootView;

      id = R.id.pull_to_refresh;
      SwipeRefreshLayout pullToRefresh = rootView.findViewById(id);
      if (pullToRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_empty_view;
      TextView txtEmptyView = rootView.findViewById(id);
      if (txtEmptyView == null) {
        break missingId;
      }

      return new ActivityAbsencesListBinding((CoordinatorLayout) rootView, absencesList, addFab,
          coordinatorLayoutAbsencesList, pullToRefresh, toolbar, txtEmptyView);
    }
    // Only reached after a break; the resource name of the failing id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
