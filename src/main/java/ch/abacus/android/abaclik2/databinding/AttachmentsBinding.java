/*
 * Binds the attachments layout: a RelativeLayout root holding the app's own RecyclerView widget,
 * attachmentsList, and an image view. inflate builds the tree and calls bind. bind looks both
 * children up by id and stops at the first missing one with a NullPointerException that names it.
 * Otherwise it casts the root and stores the three views.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

public final class AttachmentsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the app's own RecyclerView class from its widget package. The view with this id must
   * be that class or a subclass, or the assignment from findViewById throws ClassCastException.
   */
  @NonNull
  public final RecyclerView attachmentsList;

  @NonNull
  public final ImageView imgAttachmentsLeft;

  private AttachmentsBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView attachmentsList, @NonNull ImageView imgAttachmentsLeft) {
    this.rootView = rootView;
    this.attachmentsList = attachmentsList;
    this.imgAttachmentsLeft = imgAttachmentsLeft;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, with parent used only for layout
    // params.
    View root = inflater.inflate(R.layout.attachments, parent, false);
    // Requires a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run list first, then image. A break skips the return and goes to the throw carrying
    // the id of the first absent view.
    missingId: {
      RecyclerView attachmentsList = rootView.findViewById(R.id.attachmentsList);
      if (attachmentsList == null) {
        id = R.id.attachmentsList;
        break missingId;
      }

      ImageView imgAttachmentsLeft = rootView.findViewById(R.id.imgAttachmentsLeft);
      if (imgAttachmentsLeft == null) {
        id = R.id.imgAttachmentsLeft;
        break missingId;
      }

      // The root must be a RelativeLayout; anything else throws ClassCastException here, after
      // both children were found.
      return new AttachmentsBinding((RelativeLayout) rootView, attachmentsList, imgAttachmentsLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
