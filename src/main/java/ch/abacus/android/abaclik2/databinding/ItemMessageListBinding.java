/*
 * Binds the five named views of the item_message_list layout, a header, a title, a status icon, a
 * collapse/expand icon and a content list, under a LinearLayout root. inflate delegates to bind,
 * which resolves each ID in a fixed order and records the ID of the first one missing in id,
 * throwing with its resource name. Otherwise it passes all five views to the private constructor.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.lib.widget.IconView;

public final class ItemMessageListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconView collapsibleMessageListCollapseExpandIcon;

  /**
   * Typed as the RecyclerView from ch.abacus.android.abaclik2.widget rather than the androidx
   * class, so the view with this ID must be an instance of that class or bind throws
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView collapsibleMessageListContentLayout;

  @NonNull
  public final LinearLayout collapsibleMessageListHeader;

  @NonNull
  public final IconView collapsibleMessageListStatusIcon;

  @NonNull
  public final TextView collapsibleMessageListTitle;

  private ItemMessageListBinding(@NonNull LinearLayout rootView,
      @NonNull IconView collapsibleMessageListCollapseExpandIcon,
      @NonNull RecyclerView collapsibleMessageListContentLayout,
      @NonNull LinearLayout collapsibleMessageListHeader,
      @NonNull IconView collapsibleMessageListStatusIcon,
      @NonNull TextView collapsibleMessageListTitle) {
    this.rootView = rootView;
    this.collapsibleMessageListCollapseExpandIcon = collapsibleMessageListCollapseExpandIcon;
    this.collapsibleMessageListContentLayout = collapsibleMessageListContentLayout;
    this.collapsibleMessageListHeader = collapsibleMessageListHeader;
    this.collapsibleMessageListStatusIcon = collapsibleMessageListStatusIcon;
    this.collapsibleMessageListTitle = collapsibleMessageListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view itself; when attachToParent is true the
    // view is added afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These IDs are camelCase, unlike the snake_case IDs of the other layouts, so the R.id names
      // must match the layout's android:id values exactly as written.
      id = R.id.collapsibleMessageListCollapseExpandIcon;
      IconView collapsibleMessageListCollapseExpandIcon = rootView.findViewById(id);
      if (collapsibleMessageListCollapseExpandIcon == null) {
        break missingId;
      }

      id = R.id.collapsibleMessageListContentLayout;
      // Since findViewById casts to the variable's type, a view of another class under this ID
      // throws ClassCastException here instead of reaching the null check.
      RecyclerView collapsibleMessageListContentLayout = rootView.findViewById(id);
      if (collapsibleMessageListContentLayout == null) {
        break missingId;
      }

      id = R.id.collapsibleMessageListHeader;
      LinearLayout collapsibleMessageListHeader = rootView.findViewById(id);
      if (collapsibleMessageListHeader == null) {
        break missingId;
      }

      id = R.id.collapsibleMessageListStatusIcon;
      IconView collapsibleMessageListStatusIcon = rootView.findViewById(id);
      if (collapsibleMessageListStatusIcon == null) {
        break missingId;
      }

      id = R.id.collapsibleMessageListTitle;
      TextView collapsibleMessageListTitle = rootView.findViewById(id);
      if (collapsibleMessageListTitle == null) {
        break missingId;
      }

      return new ItemMessageListBinding((LinearLayout) rootView,
          collapsibleMessageListCollapseExpandIcon, collapsibleMessageListContentLayout,
          collapsibleMessageListHeader, collapsibleMessageListStatusIcon,
          collapsibleMessageListTitle);
    }
    // Only reached through one of the breaks, with id holding the ID that was not found; for
    // example, a missing header gives a message ending in id/collapsibleMessageListHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
