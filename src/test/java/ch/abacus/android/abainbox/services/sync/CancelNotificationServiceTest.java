/*
 * Checks the whole dismissal path of the new-messages notification. One new message is stored and
 * announced. The notification's delete intent is sent, and the test confirms a job is pending
 * under CancelNotificationService.JOB_ID, bound with the job-service permission. Then the service
 * is built with the same intent and its work is run directly, and the stored new messages and the
 * notification must both be gone.
 */
package ch.abacus.android.abainbox.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.store.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Dismissing the new-messages notification: its delete intent queues the work under the service's job id, and
 * the service clears what the notification announced.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelNotificationServiceTest {
    @Test
    public void dismissingTheMessageNotificationClearsTheNewMessages() throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        MessageStore messages = get(MessageStore.class);
        // A single new message, M1, gives the notification something to announce.
        messages.saveServerItems(account, Collections.singletonList(InboxAccounts.item("M1", "Message", "Hello")));
        Context app = get(Context.class);
        get(AbaClikNotificationManager.class).showMessageNotification(app, messages.getNewMessages());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent inside the delete PendingIntent is kept because the service is later built
        // and run with that same intent.
        Intent delete = shadowOf(shadowOf(notifications).getAllNotifications().get(0).deleteIntent).getSavedIntent();

        shadowOf(notifications).getAllNotifications().get(0).deleteIntent.send();
        // Idling the main looper lets whatever the pending intent started finish before the job is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(CancelNotificationService.JOB_ID);
        assertEquals(CancelNotificationService.class.getName(), job.getService().getClassName());
        // The service's manifest entry must require the job-service permission for the scheduler
        // to bind it.
        assertEquals("android.permission.BIND_JOB_SERVICE", app.getPackageManager().getServiceInfo(job.getService(), 0).permission);

        CancelNotificationService service = Robolectric.buildService(CancelNotificationService.class, delete).create().get();
        // The work is run directly on the built service rather than through the scheduler.
        service.onHandleWork(delete);
        assertTrue(messages.getNewMessages().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
