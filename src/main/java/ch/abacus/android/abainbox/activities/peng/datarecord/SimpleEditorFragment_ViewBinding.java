/*
 * Creating this binding looks up the editor fragment's field container in the root view and stores
 * it in the fragment. unbind clears it, and calling unbind twice throws.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.view.View;
import android.view.ViewGroup;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds SimpleEditorFragment's views by id.
 */
public class SimpleEditorFragment_ViewBinding implements Unbinder {
  private SimpleEditorFragment target;

  public SimpleEditorFragment_ViewBinding(SimpleEditorFragment target, View source) {
    this.target = target;

    // The quoted text only names the field in the error raised when the id is absent.
    target.m_LayoutFields = Utils.findRequiredViewAsType(source, R.id.fragment_process_simple_editor_fields, "field 'm_LayoutFields'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SimpleEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_LayoutFields = null;
  }
}
