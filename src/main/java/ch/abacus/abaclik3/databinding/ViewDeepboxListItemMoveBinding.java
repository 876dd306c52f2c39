/*
 * Binds the two required children of the view_deepbox_list_item_move layout, a name text and a
 * thumbnail image, under a LinearLayout root. inflate creates the layout and delegates to bind,
 * and bind can also wrap a root inflated elsewhere.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewDeepboxListItemMoveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView thumbnailImageView;

  private ViewDeepboxListItemMoveBinding(@NonNull LinearLayout rootView,
      @NonNull TextView nameTextView, @NonNull ImageView thumbnailImageView) {
    this.rootView = rootView;
    this.nameTextView = nameTextView;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeepboxListItemMoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeepboxListItemMoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the view is added by hand below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_deepbox_list_item_move, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeepboxListItemMoveBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id holding the first id that had no view, and nameTextView is checked before
    // thumbnailImageView.
    missingId: {
      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root is of another type.
      return new ViewDeepboxListItemMoveBinding((LinearLayout) rootView, nameTextView,
          thumbnailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
