/*
 * The binding looks up the fragment's swipe-refresh layout and list by id in the fragment's view
 * and assigns them to its fields. The list is the app's own RecyclerView widget, and unbind nulls
 * both fields again. A missing id or a view of another type makes findRequiredViewAsType throw.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

/**
 * Binds EssFragmentMyData's views by id.
 */
public class EssFragmentMyData_ViewBinding implements Unbinder {
  private EssFragmentMyData target;

  public EssFragmentMyData_ViewBinding(EssFragmentMyData target, View source) {
    this.target = target;

    target.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_ess_mydata_swipe_refresh_layout, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_ess_mydata_recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EssFragmentMyData target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, a second unbind fails at the check above.
    this.target = null;

    target.m_SwipeRefreshLayout = null;
    target.m_RecyclerView = null;
  }
}
