/*
 * Binds the messages entry of the drawer, drawer_entry_messages, whose root LinearLayout holds a
 * Badge. With only one child to check, bind tests it directly instead of using a labelled block,
 * then reuses the root as itemView. inflate always goes through bind, so a layout without the
 * badge ID fails at once.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.Badge;

public final class DrawerEntryMessagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Badge badge;

  @NonNull
  public final LinearLayout itemView;

  private DrawerEntryMessagesBinding(@NonNull LinearLayout rootView, @NonNull Badge badge,
      @NonNull LinearLayout itemView) {
    this.rootView = rootView;
    this.badge = badge;
    this.itemView = itemView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerEntryMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerEntryMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_entry_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerEntryMessagesBinding bind(@NonNull View rootView) {
    // findViewById also matches the root itself, so the badge may be any view in the tree carrying
    // that ID; if that view is not a Badge the cast throws ClassCastException.
    Badge badge = (Badge) rootView.findViewById(R.id.badge);
    if (badge == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.badge)));
    }

    LinearLayout itemView = (LinearLayout) rootView;

    return new DrawerEntryMessagesBinding((LinearLayout) rootView, badge, itemView);
  }
}
