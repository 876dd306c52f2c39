/*
 * Binds the views of the view_deepbox_list_item layout to typed fields, so callers reach them
 * without repeated lookups. Either inflate the layout and bind it in one step, or pass a root
 * inflated elsewhere to bind. bind looks up each required child by id and stops at the first one
 * that is absent, throwing with that id's resource name. The root itself must be a
 * LayerSliderLayout, and it serves as both the root and the slider field.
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

public final class ViewDeepboxListItemBinding implements ViewBinding {
  /**
   * Same object as slider, because bind fills both from the one root view.
   */
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final IconButton buttonInfo;

  @NonNull
  public final IconButton buttonRestore;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView popupImageView;

  @NonNull
  public final LinearLayout row;

  /**
   * Not looked up by id: it is the root view cast, so it always equals rootView.
   */
  @NonNull
  public final LayerSliderLayout slider;

  @NonNull
  public final TextView textViewSubView;

  @NonNull
  public final ImageView thumbnailImageView;

  private ViewDeepboxListItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonDelete, @NonNull IconButton buttonInfo,
      @NonNull IconButton buttonRestore, @NonNull TextView nameTextView,
      @NonNull ImageView popupImageView, @NonNull LinearLayout row,
      @NonNull LayerSliderLayout slider, @NonNull TextView textViewSubView,
      @NonNull ImageView thumbnailImageView) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonInfo = buttonInfo;
    this.buttonRestore = buttonRestore;
    this.nameTextView = nameTextView;
    this.popupImageView = popupImageView;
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
  public static ViewDeepboxListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeepboxListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the code below decides when to add the view while
    // parent still supplies layout params. parent must be non-null when attachToParent is true,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.view_deepbox_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeepboxListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id to id before searching, so a break leaves id naming the missing
    // view. Lookups run in field order and the first gap wins: if buttonInfo and row are both
    // absent, the message names buttonInfo.
    missingId: {
      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonInfo;
      IconButton buttonInfo = rootView.findViewById(id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.buttonRestore;
      IconButton buttonRestore = rootView.findViewById(id);
      if (buttonRestore == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = rootView.findViewById(id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.popupImageView;
      ImageView popupImageView = rootView.findViewById(id);
      if (popupImageView == null) {
        break missingId;
      }

      id = R.id.row;
      LinearLayout row = rootView.findViewById(id);
      if (row == null) {
        break missingId;
      }

      // This cast throws ClassCastException, outside the missing-id path, if the root is not a
      // LayerSliderLayout.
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

      return new ViewDeepboxListItemBinding((LayerSliderLayout) rootView, buttonDelete, buttonInfo,
          buttonRestore, nameTextView, popupImageView, row, slider, textViewSubView,
          thumbnailImageView);
    }
    // Reached only through a break; it turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
