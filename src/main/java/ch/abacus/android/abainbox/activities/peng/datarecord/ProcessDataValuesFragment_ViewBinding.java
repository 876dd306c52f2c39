/*
 * Creating this binding looks up the fragment's container for field views and stores it in the
 * fragment. unbind clears the field and can be called only once per binding.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.view.View;
import android.view.ViewGroup;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds ProcessDataValuesFragment's views by id.
 */
public class ProcessDataValuesFragment_ViewBinding implements Unbinder {
  private ProcessDataValuesFragment target;

  public ProcessDataValuesFragment_ViewBinding(ProcessDataValuesFragment target, View source) {
    this.target = target;

    // The container may be any ViewGroup; a missing id or another view type makes the lookup
    // throw.
    target.layoutFields = Utils.findRequiredViewAsType(source, R.id.fragment_process_data_values_layout_fields, "field 'layoutFields'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ProcessDataValuesFragment target = this.target;
    // A second call finds the target already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutFields = null;
  }
}
