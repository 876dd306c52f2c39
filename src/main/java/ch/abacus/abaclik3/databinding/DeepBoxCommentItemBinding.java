/*
 * Binds a comment row whose root is a LayerSliderLayout holding a delete IconButton and the
 * comment TextView. inflate creates the row and passes it to bind, which finds both children by
 * ID. bind throws a NullPointerException naming the first absent child, and stores the root itself
 * under both rootView and slider.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class DeepBoxCommentItemBinding implements ViewBinding {
  @NonNull
  private final LayerSliderLayout rootView;

  @NonNull
  public final IconButton buttonDelete;

  @NonNull
  public final TextView commentText;

  /**
   * Same object as getRoot(), not a separate child view.
   */
  @NonNull
  public final LayerSliderLayout slider;

  private DeepBoxCommentItemBinding(@NonNull LayerSliderLayout rootView,
      @NonNull IconButton buttonDelete, @NonNull TextView commentText,
      @NonNull LayerSliderLayout slider) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.commentText = commentText;
    this.slider = slider;
  }

  @Override
  @NonNull
  public LayerSliderLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeepBoxCommentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeepBoxCommentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent lets the inflater pick matching layout params without attaching. Attaching
    // happens below and fails if parent is null.
    View root = inflater.inflate(R.layout.deep_box_comment_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeepBoxCommentItemBinding bind(@NonNull View rootView) {
    // buttonDelete is checked before commentText, so if both are missing, the message names
    // buttonDelete.
    int id;
    missingId: {
      id = R.id.buttonDelete;
      IconButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.commentText;
      TextView commentText = rootView.findViewById(id);
      if (commentText == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, only after both lookups have
      // succeeded.
      LayerSliderLayout slider = (LayerSliderLayout) rootView;

      return new DeepBoxCommentItemBinding((LayerSliderLayout) rootView, buttonDelete, commentText,
          slider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
