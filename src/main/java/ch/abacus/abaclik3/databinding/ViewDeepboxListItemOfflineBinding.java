/*
 * Binds the views of the view_deepbox_list_item_offline layout: name and subtitle texts, thumbnail
 * and business images, and delete and upload buttons, all under a LayerSliderLayout root. inflate
 * builds the layout and hands the root to bind. bind resolves every required child by id in order
 * and throws on the first one that is absent. The root also fills the slider field.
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
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class ViewDeepboxListItemOfflineBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final ImageView businessImageView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonUpload;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final LinearLayout row;

  /**
   * Holds the same instance as rootView, taken by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView textViewSubView;

  @NonNull
  public final ImageView thumbnailImageView;

  private ViewDeepboxListItemOfflineBinding(@NonNull LayerSliderLayout rootView,
      @NonNull ImageView businessImageView, @NonNull IconButton buttonDelete,
      @NonNull IconButton buttonUpload, @NonNull TextView nameTextView,
      @NonNull LinearLayout row, @NonNull LayerSliderLayout slider,
      @NonNull TextView textViewSubView, @NonNull ImageView thumbnailImageView) {
    this.rootView = rootView;
    this.businessImageView = businessImageView;
    this.buttonDelete = buttonDelete;
    this.buttonUpload = buttonUpload;
    this.nameTextView = nameTextView;
    this.row = row;
    this.slider = slider;
    this.textViewSubView = textViewSubView;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeepboxListItemOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeepboxListItemOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here and adding happens in the next step, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_deepbox_list_item_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeepboxListItemOfflineBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each findViewById so the code after the block can name the missing
    // view. A missing businessImageView is reported even if later views are also absent.
    missingId: {
      id = R.id.businessImageView;
      ImageView businessImageView = rootView.findViewById(id);
      if (businessImageView == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonUpload;
      IconButton buttonUpload = rootView.findViewById(id);
      if (buttonUpload == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // No null check is needed because the root is always present, but a root of another type
      // throws ClassCastException instead of the missing-id error.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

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

      return new ViewDeepboxListItemOfflineBinding((LayerSliderLayout) rootView, businessImageView,
          buttonDelete, buttonUpload, nameTextView, row, slider, textViewSubView,
          thumbnailImageView);
    }
    // Runs only after a break out of the labeled block, turning the integer id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
