/*
 * Binds a drawer filter row from drawer_filter_item: a count text, a label text and a type icon
 * inside a LinearLayout root that also serves as itemView. inflate produces the tree and defers to
 * bind. bind resolves count_text, then label_text, then type_icon, and stops at the first absent
 * one. The ID held in id at the break is what the exception names, so the order of lookups decides
 * which error a layout with several gaps reports.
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

public final class DrawerFilterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countText;

  @NonNull
  public final LinearLayout itemView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconView typeIcon;

  private DrawerFilterItemBinding(@NonNull LinearLayout rootView, @NonNull TextView countText,
      @NonNull LinearLayout itemView, @NonNull TextView labelText, @NonNull IconView typeIcon) {
    this.rootView = rootView;
    this.countText = countText;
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
  public static DrawerFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerFilterItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.count_text;
      TextView countText = rootView.findViewById(id);
      if (countText == null) {
        break missingId;
      }

      // Taken from the root between two lookups; this cast does not change id, so a missing
      // label_text or type_icon is still reported correctly.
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

      return new DrawerFilterItemBinding((LinearLayout) rootView, countText, itemView, labelText,
          typeIcon);
    }
    // Example: if count_text exists but label_text does not, id equals R.id.label_text at the
    // break and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
