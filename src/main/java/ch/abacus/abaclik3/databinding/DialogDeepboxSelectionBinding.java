/*
 * Gives typed, final references to the views of the dialog_deepbox_selection layout. Both inflate
 * overloads inflate the layout and delegate to bind, which looks up each required child by id in
 * order and throws a NullPointerException naming the first absent one. The root is exposed twice:
 * getRoot and the public rootView field hold the same CoordinatorLayout instance, taken by casting
 * the view handed to bind rather than by an id lookup.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Binding for dialog_deepbox_selection.xml.
 */
public final class DialogDeepboxSelectionBinding implements ViewBinding {

  /**
   * Returned by getRoot; bind passes the same cast root for this and for the public rootView
   * field.
   */
  private final CoordinatorLayout rootView_;

  public final ImageView add;

  public final RecyclerView boxList;

  public final TextView emptyView;

  public final TextView errorView;

  public final MaterialButton errorViewRefresh;

  public final RelativeLayout layoutHeaderContainer;

  public final LinearProgressIndicator loadingIndicator;

  public final ImageView refresh;

  /**
   * Not looked up by id: it is the root itself, so it is the same object getRoot() returns.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  public final TextView txtTitle;

  /**
   * Called only from bind once every lookup has succeeded; both root parameters receive the same
   * object.
   */
  private DialogDeepboxSelectionBinding(
      CoordinatorLayout rootView_,
      ImageView add,
      RecyclerView boxList,
      TextView emptyView,
      TextView errorView,
      MaterialButton errorViewRefresh,
      RelativeLayout layoutHeaderContainer,
      LinearProgressIndicator loadingIndicator,
      ImageView refresh,
      CoordinatorLayout rootView,
      TextView txtTitle) {
    this.rootView_ = rootView_;
    this.add = add;
    this.boxList = boxList;
    this.emptyView = emptyView;
    this.errorView = errorView;
    this.errorViewRefresh = errorViewRefresh;
    this.layoutHeaderContainer = layoutHeaderContainer;
    this.loadingIndicator = loadingIndicator;
    this.refresh = refresh;
    this.rootView = rootView;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  public static DialogDeepboxSelectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogDeepboxSelectionBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater; it is added manually when requested, so parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_deepbox_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogDeepboxSelectionBinding bind(View rootView) {
    int id;
    // A break from any failed lookup skips the return and reaches the throw, with id still holding
    // the failed lookup's id.
    missingId: {
      id = R.id.add;
      ImageView add = rootView.findViewById(id);
      if (add == null) {
        break missingId;
      }

      id = R.id.boxList;
      RecyclerView boxList = rootView.findViewById(id);
      if (boxList == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.errorViewRefresh;
      MaterialButton errorViewRefresh = rootView.findViewById(id);
      if (errorViewRefresh == null) {
        break missingId;
      }

      id = R.id.layout_header_container;
      RelativeLayout layoutHeaderContainer = rootView.findViewById(id);
      if (layoutHeaderContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = rootView.findViewById(id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.refresh;
      ImageView refresh = rootView.findViewById(id);
      if (refresh == null) {
        break missingId;
      }

      // This cast sits between the refresh and txtTitle lookups, so a root that is not a
      // CoordinatorLayout throws ClassCastException before txtTitle is checked.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogDeepboxSelectionBinding(rootView_, add, boxList, emptyView, errorView,
          errorViewRefresh, layoutHeaderContainer, loadingIndicator, refresh, rootView_, txtTitle);
    }
    // Turns the failed id into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
