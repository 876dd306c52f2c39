/*
 * Connects the nine view fields of MessagingAttachmentViewerActivity to views of the inbox item
 * layout and clears them again. The base class binds its own fields first; then each field here is
 * looked up by id in the source view. unbind nulls these fields before the base class releases its
 * own, so teardown runs in the reverse order of binding.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;

/**
 * Binds MessagingAttachmentViewerActivity's views by id.
 */
public class MessagingAttachmentViewerActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  private MessagingAttachmentViewerActivity target;

  public MessagingAttachmentViewerActivity_ViewBinding(MessagingAttachmentViewerActivity target) {
    // Without a source view, the activity window's decor view is searched. The content view must
    // therefore already be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public MessagingAttachmentViewerActivity_ViewBinding(MessagingAttachmentViewerActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with an exception naming the field when the layout lacks the id or the
    // view has another type. Any layout change must keep all nine ids and their view types.
    target.m_LayoutAttachments = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_layout_attachments, "field 'm_LayoutAttachments'", ViewGroup.class);
    target.m_ScrollViewAttachments = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_scrollview_attachments, "field 'm_ScrollViewAttachments'", HorizontalScrollView.class);
    target.m_TextViewFrom = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_from, "field 'm_TextViewFrom'", TextView.class);
    target.m_TextViewTo = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_to, "field 'm_TextViewTo'", TextView.class);
    target.m_TextViewReceived = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_received, "field 'm_TextViewReceived'", TextView.class);
    target.m_TextViewDueDate = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_due_date, "field 'm_TextViewDueDate'", TextView.class);
    target.m_TextViewStartDate = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_start_date, "field 'm_TextViewStartDate'", TextView.class);
    target.m_TextViewSubject = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_subject, "field 'm_TextViewSubject'", TextView.class);
    target.m_TextViewBody = Utils.findRequiredViewAsType(source, R.id.activity_inbox_item_body, "field 'm_TextViewBody'", TextView.class);
  }

  @Override
  public void unbind() {
    MessagingAttachmentViewerActivity target = this.target;
    // Once the target is cleared, a second unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutAttachments = null;
    target.m_ScrollViewAttachments = null;
    target.m_TextViewFrom = null;
    target.m_TextViewTo = null;
    target.m_TextViewReceived = null;
    target.m_TextViewDueDate = null;
    target.m_TextViewStartDate = null;
    target.m_TextViewSubject = null;
    target.m_TextViewBody = null;

    super.unbind();
  }
}
