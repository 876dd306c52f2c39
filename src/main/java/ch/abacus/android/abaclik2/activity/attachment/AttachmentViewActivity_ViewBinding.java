/*
 * Assigns AttachmentViewActivity's ViewPager from the attachmentPager id after the base activity
 * views are bound. On unbind it nulls the pager before the parent clears its own fields. The
 * one-argument constructor searches the window's decor view.
 */
package ch.abacus.android.abaclik2.activity.attachment;

import android.view.View;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds AttachmentViewActivity's views by id.
 */
public class AttachmentViewActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private AttachmentViewActivity target;

  @UiThread
  public AttachmentViewActivity_ViewBinding(AttachmentViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttachmentViewActivity_ViewBinding(AttachmentViewActivity target, View source) {
    super(target, source);

    this.target = target;

    // Required lookup: a layout without attachmentPager, or with a non-ViewPager there, raises an
    // error naming 'viewPager'.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.attachmentPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    AttachmentViewActivity target = this.target;
    // target is nulled by the first unbind, so a repeated unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    super.unbind();
  }
}
