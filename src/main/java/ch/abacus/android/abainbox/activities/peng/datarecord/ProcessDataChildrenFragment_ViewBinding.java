/*
 * Creating this binding looks up the fragment's list view in the given root view and stores it in
 * the fragment's field. unbind clears that field again and can run only once.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.view.View;
import android.widget.ListView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;

/**
 * Binds ProcessDataChildrenFragment's views by id.
 */
public class ProcessDataChildrenFragment_ViewBinding implements Unbinder {
  private ProcessDataChildrenFragment target;

  public ProcessDataChildrenFragment_ViewBinding(ProcessDataChildrenFragment target, View source) {
    this.target = target;

    // Fails at once if the id is missing or the view is not a ListView; the quoted text names the
    // field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.activityProcessDataChildrenListview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    ProcessDataChildrenFragment target = this.target;
    // The target is nulled just below, so a second unbind ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
