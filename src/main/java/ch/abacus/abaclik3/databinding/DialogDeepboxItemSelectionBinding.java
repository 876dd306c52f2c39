/*
 * Gives typed access to three views of the dialog_deepbox_item_selection layout plus its
 * CoordinatorLayout root. inflate creates the tree and calls bind, which resolves each view by id,
 * casts the root, and throws naming the first id not found. The root is held twice, as rootView_
 * for getRoot and as the public rootView field.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogDeepboxItemSelectionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView_;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView itemList;

  /**
   * Filled from the root itself, not by id lookup, so it is the instance getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final TextView txtTitle;

  private DialogDeepboxItemSelectionBinding(@NonNull CoordinatorLayout rootView_,
      @NonNull TextView emptyView, @NonNull RecyclerView itemList,
      @NonNull CoordinatorLayout rootView, @NonNull TextView txtTitle) {
    this.rootView_ = rootView_;
    this.emptyView = emptyView;
    this.itemList = itemList;
    this.rootView = rootView;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogDeepboxItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, only lends layout params during inflation; it is attached below only
   * if attachToParent is true, and must then be non-null.
   */
  @NonNull
  public static DialogDeepboxItemSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_deepbox_item_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeepboxItemSelectionBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.itemList;
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing emptyView or itemList is reported before a
      // wrong root type, but a missing txtTitle only after the cast succeeds.
      CoordinatorLayout rootView_ = (CoordinatorLayout) rootView;

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogDeepboxItemSelectionBinding((CoordinatorLayout) rootView, emptyView,
          itemList, rootView_, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
