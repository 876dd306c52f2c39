/*
 * Wraps a drawer action row from drawer_action_item, exposing its label text and type icon along
 * with the row itself. bind checks the two children by ID; the row container is not looked up,
 * since it is the inflated root. Both inflate overloads end in bind, so one validation path covers
 * both inflation and rebinding of existing views.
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

public final class DrawerActionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, typed as LinearLayout; it is never searched for by ID.
   */
  @NonNull
  public final LinearLayout itemView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final IconView typeIcon;

  private DrawerActionItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemView,
      @NonNull TextView labelText, @NonNull IconView typeIcon) {
    this.rootView = rootView;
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
  public static DrawerActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the row itself; parent, if given, only shapes its
    // layout params, and attachment happens through addView.
    View root = inflater.inflate(R.layout.drawer_action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerActionItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws ClassCastException
      // before any ID is checked.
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

      return new DrawerActionItemBinding((LinearLayout) rootView, itemView, labelText, typeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
