/*
 * Connects a BackgroundOperationViewHolder to its row views: label, details and progress are
 * assigned from required views, and clicks on the cancel button call onCancelButtonClicked through
 * a debouncing listener. unbind may run once; it nulls the holder's fields and detaches the click
 * listener.
 */
package ch.abacus.android.abaclik2.activity.taskmgr;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;

/**
 * Binds the UI elements to the 'Background Operation ViewHolder'.
 */
public class TaskListAdapter$BackgroundOperationViewHolder_ViewBinding implements Unbinder {
  private TaskListAdapter.BackgroundOperationViewHolder target;

  private View view2131296610;

  public TaskListAdapter$BackgroundOperationViewHolder_ViewBinding(final TaskListAdapter.BackgroundOperationViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, so the row layout must
    // contain all four views.
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onCancelButtonClicked'");
    view2131296610 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not cancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the holder's fields be cleared after this.target is nulled.
    TaskListAdapter.BackgroundOperationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.details = null;
    target.progress = null;

    view2131296610.setOnClickListener(null);
    view2131296610 = null;
  }
}
