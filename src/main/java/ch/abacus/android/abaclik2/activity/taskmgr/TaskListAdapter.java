/*
 * Shows TaskManager task descriptors as rows of a recycler view, each built from the
 * background_operation_row layout. Title and description come from the task's extras, and the bar
 * from its progress fields. The row's cancel button asks the task manager to cancel that task.
 * Rows are ordered and matched by task id through ID_COMPARATOR.
 */
package ch.abacus.android.abaclik2.activity.taskmgr;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.Comparator;
import java.util.UUID;

/**
 * The background tasks of the app: title, description, progress and a button to cancel.
 */
public class TaskListAdapter extends SimpleRecyclerViewAdapter<TaskManager.TaskDescriptor, String> {

  /**
   * Tasks are ordered and identified by their UUID.
   */
  private static final Comparator<TaskManager.TaskDescriptor> ID_COMPARATOR = (a, b) -> a.getId().compareTo(b.getId());

  private final TaskManager taskManager;

  public TaskListAdapter(Context context, TaskManager taskManager) {
    super(context, ID_COMPARATOR, null, BackgroundOperationViewHolder.class);
    this.taskManager = taskManager;
  }

  @InjectContent(R.layout.background_operation_row)
  public class BackgroundOperationViewHolder extends ButterKnifeViewHolder<TaskManager.TaskDescriptor, Void> {
    @BindView(R.id.label)
    TextView label;
    @BindView(R.id.details)
    TextView details;
    @BindView(R.id.progressBar)
    ProgressBar progress;

    public BackgroundOperationViewHolder(View itemView) {
      super(itemView);
    }

    @OnClick(R.id.cancelButton)
    void onCancelButtonClicked() {
      // The holder may have no item bound yet; the click then does nothing.
      if (getItem() != null) {
        // Cancels only this task, passed as a one-element id array.
        taskManager.cancel(new UUID[]{getItem().getId()}, true);
      }
    }

    @Override
    public void bind(TaskManager.TaskDescriptor task, int position) {
      // Reads the title and description from the task's extras under fixed keys, with null as the
      // default.
      label.setText(ResourceUtils.getText(itemView.getContext(), task.extras, "task.titleText", null));
      details.setText(ResourceUtils.getText(itemView.getContext(), task.extras, "task.descriptionText", null));
      // An unknown progress shows the bar spinning.
      progress.setIndeterminate(task.maxProgress <= 0);
      if (task.maxProgress > 0) {
        progress.setMax((int) task.maxProgress);
        // Negative progress is shown as 0: progress -1 with max 100 shows an empty bar.
        progress.setProgress((int) Math.max(0, task.progress));
      }
    }
  }
}
