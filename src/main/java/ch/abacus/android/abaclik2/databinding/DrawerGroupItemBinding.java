/*
 * Binds a collapsible group row from drawer_group_item: a collapse icon, a type icon and a label
 * text inside a LinearLayout root that doubles as itemView. inflate builds the tree and calls
 * bind. bind checks collapse_icon, label_text and type_icon in that order and constructs the
 * binding only after all three are found. The constructor call is the only exit besides the
 * exception, so fields are never left unset.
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
import ch.abacus.android.lib.widget.IconView;

public final class DrawerGroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Separate from typeIcon; both are IconView and are told apart only by their IDs, collapse_icon
   * and type_icon.
   */
  @NonNull
  public final IconView collapseIcon;

  @NonNull
  public final LinearLayout itemView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconView typeIcon;

  private DrawerGroupItemBinding(@NonNull LinearLayout rootView,
      @NonNull IconView collapseIcon, @NonNull LinearLayout itemView,
      @NonNull TextView labelText, @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.collapseIcon = collapseIcon;
    this.itemView = itemView;
    this.labelText = labelText;
    this.typeIcon = typeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerGroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerGroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerGroupItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.collapse_icon;
      IconView collapseIcon = rootView.findViewById(id);
      if (collapseIcon == null) {
        break missingId;
      }

      // No ID check here: the root itself is the item view, so id still holds R.id.collapse_icon
      // and is overwritten by the next lookup.
      LinearLayout itemView = (LinearLayout) rootView;

      id = R.id.label_text;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.type_icon;
      IconView typeIcon = rootView.findViewById(id);
      if (typeIcon == null) {
        break missingId;
      }

      return new DrawerGroupItemBinding((LinearLayout) rootView, collapseIcon, itemView, labelText,
          typeIcon);
    }
    // Example: a layout with collapse_icon and label_text but no type_icon leaves id at
    // R.id.type_icon, so that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
