/*
 * Binds the fields container and the title and text views of EditDataRecordFragment within the
 * given view, and clears them on unbind. Unlike the activity bindings, it has no base class to
 * call. It handles only these three fields and needs the fragment's root view passed in.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds EditDataRecordFragment's views by id.
 */
public class EditDataRecordFragment_ViewBinding implements Unbinder {
  private EditDataRecordFragment target;

  public EditDataRecordFragment_ViewBinding(EditDataRecordFragment target, View source) {
    this.target = target;

    target.m_LayoutFields = Utils.findRequiredViewAsType(source, R.id.fragment_edit_datarecord_fields, "field 'm_LayoutFields'", ViewGroup.class);
    target.m_TextViewTitle = Utils.findRequiredViewAsType(source, R.id.fragment_edit_datarecord_textview_title, "field 'm_TextViewTitle'", TextView.class);
    target.m_TextViewText = Utils.findRequiredViewAsType(source, R.id.fragment_edit_datarecord_textview_text, "field 'm_TextViewText'", TextView.class);
  }

  @Override
  public void unbind() {
    EditDataRecordFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutFields = null;
    target.m_TextViewTitle = null;
    target.m_TextViewText = null;
  }
}
