/*
 * Shows a live list of the task manager's tasks, leaving out any task owned by this activity. The
 * loader from createLoader fetches tasks and filters out its own. A listener registered between
 * onStart and onStop calls refresh on schedule, start, progress, metadata and end events of other
 * owners' tasks, so the list reloads while the activity is visible.
 */
package ch.abacus.android.abaclik2.activity.taskmgr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Real-time UI for the task manager.
 */
public class TaskManagerListActivity extends ListActivity<TaskManager.TaskDescriptor> {

  /**
   * Task manager.
   */
  public TaskManager taskManager = KoinJavaComponent.get(TaskManager.class);

  /**
   * Adapter for the rows.
   */
  private SimpleRecyclerViewAdapter<TaskManager.TaskDescriptor, String> adapter;

  /**
   * Listens to task events.
   */
  private TaskManager.TaskListener taskListener;

  /**
   * Factory method for intent creation.
   *
   * @param appContext for which the intent should be created.
   */
  public static Intent createIntent(Context appContext) {
    Intent intent = new Intent(appContext, TaskManagerListActivity.class);
    // Reorder-to-front brings an existing instance forward instead of stacking a new one, and the
    // screen is kept out of recents.
    intent.setFlags(
      Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra(ListActivity.EXTRA_MODE, MODE_REFRESH);
    return intent;
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // The loader returned by createLoader feeds this adapter through listView.
    adapter = new TaskListAdapter(this, taskManager);

    taskListener = new TaskManager.TaskListener() {
      @Override
      public void onTaskEvent(Event event, TaskManager.TaskDescriptor task, Object result, Throwable error) {
        // Own tasks are skipped, matching the loader's filter; event types not listed below are
        // ignored.
        if (task.getOwner() != TaskManagerListActivity.this) {
          switch (event) {
            case SCHEDULED:
            case STARTED:
            case PROGRESS_CHANGED:
            case METAINFO_CHANGED:
            case ENDED:
              updateTaskList();
              break;
          }
        }
      }
    };
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with onStop, so events trigger reloads only while visible and the manager holds no
    // listener after stop.
    taskManager.addTaskListener(taskListener);
  }

  @Override
  protected void onStop() {
    super.onStop();
    taskManager.removeTaskListener(taskListener);
  }

  @Override
  protected AsyncLoader<?> createLoader(String selection) {
    return new AsyncAdapterLoader<TaskManager.TaskDescriptor>(listView, adapter) {
      @Override
      public List<TaskManager.TaskDescriptor> load(TaskCallbacks callbacks) throws Exception {
        // Copies into a new list because Collections2.filter returns a live view over the source
        // collection.
        return new ArrayList<>(
          Collections2.filter(taskManager.getTasks(TaskManager.LifecycleScope.NONE, false), new Predicate<TaskManager.TaskDescriptor>() {
            @Override
            public boolean apply(TaskManager.TaskDescriptor input) {
              return input.getOwner() != TaskManagerListActivity.this;
            }
          }));
      }
    };
  }

  /**
   * Updates the list with the latest task information.
   */
  private void updateTaskList() {
    // Every relevant event reloads the full list rather than updating single rows.
    refresh();
  }
}
