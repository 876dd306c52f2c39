/*
 * Wraps the attachment_card layout so callers get typed references to its card root and two image
 * views without doing their own lookups. Both inflate overloads end in bind. bind casts the root
 * to CardView, looks up each child by id in a fixed order and throws on the first one that is
 * absent. The finished instance only holds the views it was given.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;

public final class AttachmentCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as the root view, exposed a second time as a field.
   */
  @NonNull
  public final CardView attachmentPanel;

  @NonNull
  public final ImageView attachmentView;

  @NonNull
  public final ImageView attachmentViewOverlay;

  /**
   * Private, so bind is the only way to build one, and it passes every view non-null.
   */
  private AttachmentCardBinding(@NonNull CardView rootView, @NonNull CardView attachmentPanel,
      @NonNull ImageView attachmentView, @NonNull ImageView attachmentViewOverlay) {
    this.rootView = rootView;
    this.attachmentPanel = attachmentPanel;
    this.attachmentView = attachmentView;
    this.attachmentViewOverlay = attachmentViewOverlay;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller still has to add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here so the inflater returns the card itself rather than the parent,
    // and attaching is done by hand below. When attachToParent is true, parent must be non-null or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.attachment_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentCardBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a CardView fails with
    // ClassCastException before any missing child is reported.
    CardView attachmentPanel = (CardView) rootView;

    int id;
    // Each failed lookup records its id and breaks out of this block to the throw; reaching the
    // return means both views were found.
    missingId: {
      ImageView attachmentView = rootView.findViewById(R.id.attachment_view);
      if (attachmentView == null) {
        id = R.id.attachment_view;
        break missingId;
      }

      ImageView attachmentViewOverlay = rootView.findViewById(R.id.attachment_view_overlay);
      if (attachmentViewOverlay == null) {
        id = R.id.attachment_view_overlay;
        break missingId;
      }

      return new AttachmentCardBinding((CardView) rootView, attachmentPanel, attachmentView,
          attachmentViewOverlay);
    }
    // Turns the id into its package:type/entry resource name for the message, for example the
    // overlay's name when only the overlay is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
