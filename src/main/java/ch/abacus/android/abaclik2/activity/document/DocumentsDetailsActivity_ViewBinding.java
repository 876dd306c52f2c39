/*
 * Assigns DocumentsDetailsActivity's attachments container and attachments RecyclerView on top of
 * the base activity views. unbind clears both fields before the base class clears the shared ones.
 * The one-argument constructor searches the window's decor view.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds DocumentsDetailsActivity's views by id.
 */
public class DocumentsDetailsActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private DocumentsDetailsActivity target;

  @UiThread
  public DocumentsDetailsActivity_ViewBinding(DocumentsDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocumentsDetailsActivity_ViewBinding(DocumentsDetailsActivity target, View source) {
    super(target, source);

    this.target = target;

    // Typed as ViewGroup, so any container layout with the attachments id fits. A non-container
    // view with that id raises an error naming 'attachmentsLayout'.
    target.attachmentsLayout = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachmentsLayout'", ViewGroup.class);
    // The attachmentsList view must be a RecyclerView, otherwise the lookup fails with an error
    // naming the field.
    target.attachmentsList = Utils.findRequiredViewAsType(source, R.id.attachmentsList, "field 'attachmentsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DocumentsDetailsActivity target = this.target;
    // target is nulled by the first unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentsLayout = null;
    target.attachmentsList = null;

    super.unbind();
  }
}
