/*
 * Holds the view tree of the dialog_tile_picker layout: a CoordinatorLayout root containing a
 * wrapper LinearLayout, a divider, a RecyclerView of tiles and a Toolbar. inflate creates the tree
 * and passes it to bind, which finds each child by id beneath the root. bind returns a binding
 * with all four set, or throws a NullPointerException naming the first id it could not find.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class DialogTilePickerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout dialogWrapper;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView tiles;

  @NonNull
  public final Toolbar toolbar;

  private DialogTilePickerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout dialogWrapper, @NonNull View divider, @NonNull RecyclerView tiles,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.dialogWrapper = dialogWrapper;
    this.divider = divider;
    this.tiles = tiles;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTilePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // This inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTilePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The parent only lets the root's layout parameters match
    // the container.
    View root = inflater.inflate(R.layout.dialog_tile_picker, parent, false);
    if (attachToParent) {
      // This needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTilePickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any missing view breaks out of this block to the shared failure path below.
    missingId: {
      id = R.id.dialog_wrapper;
      LinearLayout dialogWrapper = rootView.findViewById(id);
      if (dialogWrapper == null) {
        break missingId;
      }

      // The divider and toolbar ids are also looked up by DialogTaxBinding. Because findViewById
      // searches only this root's subtree, each binding finds the view in its own layout.
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tiles;
      RecyclerView tiles = rootView.findViewById(id);
      if (tiles == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The view must be an androidx.appcompat Toolbar or a subclass for this assignment to
      // succeed.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException unless the root is a CoordinatorLayout.
      return new DialogTilePickerBinding((CoordinatorLayout) rootView, dialogWrapper, divider,
          tiles, toolbar);
    }
    // If dialog_wrapper is found but tiles is not, the message names tiles and toolbar is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
