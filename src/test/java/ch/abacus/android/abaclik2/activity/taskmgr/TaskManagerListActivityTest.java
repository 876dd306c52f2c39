/*
 * Starts a background job from a plain activity and keeps it running on a latch while the task
 * list screen opens, then checks that the list shows the job's title. The latch is released in a
 * finally block, so the job ends even when the assertion fails.
 */
package ch.abacus.android.abaclik2.activity.taskmgr;

import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import ch.abacus.android.lib.manager.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** The live list of background tasks shows a running task of another screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerListActivityTest {

    @Test
    public void listsARunningTask() {
        // The job waits on this latch, so it cannot finish before the list has been checked.
        CountDownLatch release = new CountDownLatch(1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The job belongs to another screen, and its title is the text the list must show.
        KoinJavaComponent.get(TaskManager.class).newJob(screen, callbacks -> {
            release.await();
            return null;
        }).withTitle("Uploading receipts").schedule();
        try {
            TaskManagerListActivity list = Robolectric.buildActivity(TaskManagerListActivity.class,
                    TaskManagerListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            assertTrue(shows(list.findViewById(ch.abacus.android.abaclik2.R.id.content_list), "Uploading receipts"));
        } finally {
            release.countDown();
        }
    }
}
