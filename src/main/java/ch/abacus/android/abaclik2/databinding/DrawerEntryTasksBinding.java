/*
 * Exposes the Badge and the root row of the drawer_entry_tasks layout, whose root is a
 * LinearLayout. Its bind makes a single required lookup: a missing badge raises
 * NullPointerException naming the resource, otherwise the root is cast and stored as both rootView
 * and itemView.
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

public final class DrawerEntryTasksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Badge badge;

  @NonNull
  public final LinearLayout itemView;

  private DrawerEntryTasksBinding(@NonNull LinearLayout rootView, @NonNull Badge badge,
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
  public static DrawerEntryTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerEntryTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the result is always this layout's root, not parent; when
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.drawer_entry_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerEntryTasksBinding bind(@NonNull View rootView) {
    Badge badge = (Badge) rootView.findViewById(R.id.badge);
    if (badge == null) {
      throw new NullPointerException(
          "Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.badge)));
    }

    // rootView and itemView end up as the same instance.
    LinearLayout itemView = (LinearLayout) rootView;

    return new DrawerEntryTasksBinding((LinearLayout) rootView, badge, itemView);
  }
}
