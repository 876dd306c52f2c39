/*
 * Assigns the attachment row holder's image view, image panel and overlay image view from the row
 * view, and clears them on unbind. It has no parent binding, so unbind ends after nulling the
 * three fields.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds AttachmentViewHolder's views by id.
 */
public class AttachmentsAdapter$AttachmentViewHolder_ViewBinding implements Unbinder {
  private AttachmentsAdapter.AttachmentViewHolder target;

  @UiThread
  public AttachmentsAdapter$AttachmentViewHolder_ViewBinding(AttachmentsAdapter.AttachmentViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.attachment_view, "field 'imageView'", ImageView.class);
    // findRequiredView does no type check, so any view kind with the attachmentPanel id is
    // accepted, while the other two lookups must be ImageViews.
    target.imagePanel = Utils.findRequiredView(source, R.id.attachmentPanel, "field 'imagePanel'");
    target.overlayImageView = Utils.findRequiredViewAsType(source, R.id.attachment_view_overlay, "field 'overlayImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentsAdapter.AttachmentViewHolder target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.imagePanel = null;
    target.overlayImageView = null;
  }
}
