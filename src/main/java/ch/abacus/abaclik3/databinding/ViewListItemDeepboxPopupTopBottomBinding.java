/*
 * Gives typed fields for the top-bottom popup list item layout: a LinearLayout root, a name
 * TextView, a secondary TextView and a thumbnail ImageView. Both inflate overloads inflate the
 * layout and delegate to bind, which finds the children by id and builds the binding; bind accepts
 * an already inflated root as well. The private root field and the public rootView field hold the
 * same LinearLayout.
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

public final class ViewListItemDeepboxPopupTopBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView nameTextView;

  /**
   * Holds the root itself rather than a child found by id, so the layout's root element must be a
   * LinearLayout for bind to succeed.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textViewSubView;

  @NonNull
  public final ImageView thumbnailImageView;

  private ViewListItemDeepboxPopupTopBottomBinding(@NonNull LinearLayout root,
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
  public static ViewListItemDeepboxPopupTopBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are not applied and the returned view is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewListItemDeepboxPopupTopBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_list_item_deepbox_popup_top_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewListItemDeepboxPopupTopBottomBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      // This cast sits between the first and second lookups: a missing nameTextView is reported
      // before it, while a wrong root type fails here before textViewSubView is checked.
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

      return new ViewListItemDeepboxPopupTopBottomBinding((LinearLayout) rootView, nameTextView,
          rootView_, textViewSubView, thumbnailImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
