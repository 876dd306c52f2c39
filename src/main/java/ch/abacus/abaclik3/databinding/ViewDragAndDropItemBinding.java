/*
 * Binds the view_drag_and_drop_item layout, a CardView root with a RelativeLayout, title and
 * subtitle texts, and thumbnail, delete and fab images. inflate delegates to bind. bind casts the
 * root to CardView for both getRoot and the cardView field, then looks up six children by id in
 * order and throws on the first that is absent.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ViewDragAndDropItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same instance as rootView, obtained by casting rather than by an id lookup.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView deleteImageView;

  @NonNull
  public final ImageView fab;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final TextView subTitleTextView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final TextView txtTitle;

  private ViewDragAndDropItemBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView deleteImageView, @NonNull ImageView fab,
      @NonNull RelativeLayout relativeLayout, @NonNull TextView subTitleTextView,
      @NonNull ImageView thumbnailImageView, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.deleteImageView = deleteImageView;
    this.fab = fab;
    this.relativeLayout = relativeLayout;
    this.subTitleTextView = subTitleTextView;
    this.thumbnailImageView = thumbnailImageView;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDragAndDropItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDragAndDropItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_drag_and_drop_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDragAndDropItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Although this runs inside the labeled block, a wrong root type throws ClassCastException,
      // not the missing-id error.
      CardView cardView = (CardView) rootView;

      // id is set before each lookup. If deleteImageView and txtTitle are both missing, the
      // message names deleteImageView because it is checked first.
      id = R.id.deleteImageView;
      ImageView deleteImageView = rootView.findViewById(id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.fab;
      ImageView fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subTitleTextView;
      TextView subTitleTextView = rootView.findViewById(id);
      if (subTitleTextView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = rootView.findViewById(id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ViewDragAndDropItemBinding((CardView) rootView, cardView, deleteImageView, fab,
          relativeLayout, subTitleTextView, thumbnailImageView, txtTitle);
    }
    // Reached only through a break; getResourceName turns the stored id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
