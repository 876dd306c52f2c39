/*
 * Creating this binding finds the fragment's list and its pull-to-refresh wrapper in the root view
 * and stores both in the fragment. unbind clears both fields and throws if called a second time.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

/**
 * Binds ShowPromptListFragment's views by id.
 */
public class ShowPromptListFragment_ViewBinding implements Unbinder {
  private ShowPromptListFragment target;

  public ShowPromptListFragment_ViewBinding(ShowPromptListFragment target, View source) {
    this.target = target;

    // The list is the app's own RecyclerView widget class, so the layout must use that class or
    // this cast check throws.
    target.m_RecyclerItems = Utils.findRequiredViewAsType(source, R.id.fragment_show_promptlist_recycler_view, "field 'm_RecyclerItems'", RecyclerView.class);
    // Both views are required; either lookup throwing leaves the binding unfinished.
    target.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_show_promptlist_refresh_layout_items, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ShowPromptListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Both fields are nulled so the fragment holds no views after its view is gone.
    target.m_RecyclerItems = null;
    target.m_SwipeRefreshLayout = null;
  }
}
