/*
 * Binds the bottom-top popup list item layout, a LinearLayout root with a name TextView, a
 * secondary TextView and a thumbnail ImageView. inflate builds the tree and hands its root to
 * bind, which resolves the children by id and constructs the binding. The root is exposed twice:
 * privately as root for getRoot and publicly as rootView, both the same object.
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

public final class ViewListItemDeepboxPopupBottomTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView nameTextView;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is identical to the result
   * of getRoot().
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textViewSubView;

  @NonNull
  public final ImageView thumbnailImageView;

  private ViewListItemDeepboxPopupBottomTopBinding(@NonNull LinearLayout root,
      @NonNull TextView nameTextView, @NonNull LinearLayout rootView,
      @NonNull TextView textViewSubView, @NonNull ImageView thumbnailImageView) {
    this.root = root;
    this.nameTextView = nameTextView;
    this.rootView = rootView;
    this.textViewSubView = textViewSubView;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewListItemDeepboxPopupBottomTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListItemDeepboxPopupBottomTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is done by addView, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_list_item_deepbox_popup_bottom_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListItemDeepboxPopupBottomTopBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      // Cast after the first lookup, so a root that is not a LinearLayout throws
      // ClassCastException once nameTextView is found, before the other two lookups run.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.textViewSubView;
      TextView textViewSubView = rootView.findViewById(id);
      if (textViewSubView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      return new ViewListItemDeepboxPopupBottomTopBinding((LinearLayout) rootView, nameTextView,
          rootView_, textViewSubView, thumbnailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
