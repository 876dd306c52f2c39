/*
 * Holds the view tree of the dialog_sync layout: a CoordinatorLayout root plus direct references
 * to six child views. Callers either inflate the layout through one of the two inflate methods,
 * which both end in bind, or hand an existing root to bind. bind resolves the children one id at a
 * time. It either returns a fully populated instance or throws, naming the first id it could not
 * find, so a binding that exists never holds a null view.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

/**
 * The constructor is private, so instances come only from bind, and each view field is assigned
 * once there.
 */
public final class DialogSyncBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView bSyncButton;

  @NonNull
  public final TextView bSyncSelector;

  @NonNull
  public final CheckBox selectAllCheckbox;

  @NonNull
  public final LinearLayout syncControls;

  @NonNull
  public final RecyclerView syncList;

  @NonNull
  public final TextView titleTextView;

  private DialogSyncBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView bSyncButton,
      @NonNull TextView bSyncSelector, @NonNull CheckBox selectAllCheckbox,
      @NonNull LinearLayout syncControls, @NonNull RecyclerView syncList,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.bSyncButton = bSyncButton;
    this.bSyncSelector = bSyncSelector;
    this.selectAllCheckbox = selectAllCheckbox;
    this.syncControls = syncControls;
    this.syncList = syncList;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true. The parent here only
    // supplies layout parameters for the root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_sync, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block, skipping the return and landing on the
    // error path with id still holding the id that was not found.
    missingId: {
      id = R.id.b_sync_button;
      ImageView bSyncButton = rootView.findViewById(id);
      if (bSyncButton == null) {
        break missingId;
      }

      id = R.id.b_sync_selector;
      TextView bSyncSelector = rootView.findViewById(id);
      if (bSyncSelector == null) {
        break missingId;
      }

      id = R.id.selectAllCheckbox;
      CheckBox selectAllCheckbox = rootView.findViewById(id);
      if (selectAllCheckbox == null) {
        break missingId;
      }

      id = R.id.sync_controls;
      LinearLayout syncControls = rootView.findViewById(id);
      if (syncControls == null) {
        break missingId;
      }

      id = R.id.sync_list;
      RecyclerView syncList = rootView.findViewById(id);
      if (syncList == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the bound root to be a CoordinatorLayout; a root of any other type fails
      // here with a ClassCastException.
      return new DialogSyncBinding((CoordinatorLayout) rootView, bSyncButton, bSyncSelector,
          selectAllCheckbox, syncControls, syncList, titleTextView);
    }
    // Lookups run in a fixed order. If sync_list and titleTextView are both absent, only sync_list
    // is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
