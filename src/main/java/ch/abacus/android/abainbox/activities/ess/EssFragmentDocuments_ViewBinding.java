/*
 * The binding looks up the fragment's list and its swipe-refresh layout by id in the fragment's
 * view and assigns them to the fragment's fields. unbind sets both fields back to null. The list
 * is the app's own RecyclerView widget. findRequiredViewAsType throws when an id is missing or the
 * view has another type.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.view.View;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.widget.RecyclerView;

/**
 * Binds EssFragmentDocuments's views by id.
 */
public class EssFragmentDocuments_ViewBinding implements Unbinder {
  private EssFragmentDocuments target;

  public EssFragmentDocuments_ViewBinding(EssFragmentDocuments target, View source) {
    this.target = target;

    target.m_RecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_ess_documents_recycler_view, "field 'm_RecyclerView'", RecyclerView.class);
    target.m_SwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_ess_documents_swipe_refresh_layout, "field 'm_SwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    EssFragmentDocuments target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_RecyclerView = null;
    target.m_SwipeRefreshLayout = null;
  }
}
