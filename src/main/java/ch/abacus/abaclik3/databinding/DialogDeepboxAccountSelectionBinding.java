/*
 * Binds the views of the dialog_deepbox_account_selection layout to final fields so callers get
 * them without lookups. inflate produces the tree and hands it to bind, which resolves five views
 * by id and wraps them. The CoordinatorLayout root is stored both as the private rootView_ behind
 * getRoot and as the public rootView field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogDeepboxAccountSelectionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final RecyclerView itemList;

  /**
   * Same object as rootView_; bind assigns the cast root to both rather than searching for it by
   * id.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView txtTitle;

  private DialogDeepboxAccountSelectionBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull TextView emptyView, @NonNull RelativeLayout headerView,
      @NonNull RecyclerView itemList, @NonNull CoordinatorLayout rootView,
      @NonNull Button saveButton, @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.emptyView = emptyView;
    this.headerView = headerView;
    this.itemList = itemList;
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogDeepboxAccountSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Requires a non-null parent when attachToParent is true, since the root is added with
   * parent.addView.
   */
  @NonNull
  public static DialogDeepboxAccountSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_deepbox_account_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepboxAccountSelectionBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    // If itemList is missing, emptyView and headerView are found first, the break fires with id at
    // R.id.itemList, and the exception names that id.
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.headerView;
      RelativeLayout headerView = rootView.findViewById(id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      // Cast after the first three lookups: a missing view among them wins over a wrong root type,
      // while a missing saveButton or txtTitle surfaces only after the cast succeeds.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      id = R.id.saveButton;
      Button saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogDeepboxAccountSelectionBinding((CoordinatorLayout) rootView, emptyView,
          headerView, itemList, rootView_, saveButton, txtTitle);
    }
    // Runs only after a break, so id still names the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
