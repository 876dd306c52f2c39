/*
 * Binds the item_attachments_list layout, a CardView holding one image. inflate builds the card
 * and passes it to bind, which finds only the image by id and uses the card itself as
 * itemAttachmentWrapper, so that field and getRoot return the same object.
 */
package ch.abacus.abaclik3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.abaclik3.R;

public final class ItemAttachmentsListBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView itemAttachmentImage;

  @NonNull
  public final CardView itemAttachmentWrapper;

  private ItemAttachmentsListBinding(@NonNull CardView rootView,
      @NonNull ImageView itemAttachmentImage, @NonNull CardView itemAttachmentWrapper) {
    this.rootView = rootView;
    this.itemAttachmentImage = itemAttachmentImage;
    this.itemAttachmentWrapper = itemAttachmentWrapper;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachmentsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachmentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout parameters only; the card is attached manually when requested, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_attachments_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachmentsListBinding bind(@NonNull View rootView) {
    // With a single required child no labelled block is needed; a missing image throws at once
    // with its resource name.
    int id = R.id.item_attachment_image;
    ImageView itemAttachmentImage = rootView.findViewById(id);
    if (itemAttachmentImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Taken from the root rather than looked up, so this cast and the one below throw
    // ClassCastException if the root is not a CardView.
    CardView itemAttachmentWrapper = (CardView) rootView;

    return new ItemAttachmentsListBinding((CardView) rootView, itemAttachmentImage,
        itemAttachmentWrapper);
  }
}
