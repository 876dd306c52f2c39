package ch.abacus.android.abaclik2.activity.item.tasks;

import android.content.ActivityNotFoundException;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import java.util.Collection;
import java.util.List;

/**
 * Mails a report of items: builds one mail per account ({@link MailReportTask}) in the background,
 * then hands each to a mail app chosen by the user.
 */
public class MailReport {

    /**
     * Request code of the mail app's result; the user data carries the reported item ids under
     * "itemIds".
     */
    public static final int REQUEST_SEND_MAIL = 0x4d41;

    public void send(final AbaCliKActivity activity, Collection<Long> itemIds) {
        activity.scheduleAsyncTask(TaskManager.LifecycleScope.RESUMED, new MailReportTask(activity, itemIds),
                new AbstractExecutionListener<List<MailReportTask.SubmissionIntent>>() {
                    @Override
                    public void onExecutionFinished(List<MailReportTask.SubmissionIntent> result) {
                        super.onExecutionFinished(result);
                        for (MailReportTask.SubmissionIntent submission : result) {
                            try {
                                activity.startActivityForResultWithUserData(submission.intent, REQUEST_SEND_MAIL, null, submission.userData);
                            } catch (ActivityNotFoundException e) {
                                activity.newMessage().withLevel(LogMessage.Level.ERROR)
                                        .withTitle(R.string.error_title_cannot_browse).forThrowable(e).show();
                            }
                        }
                    }

                    @Override
                    public void onExecutionFailed(Throwable throwable) {
                        super.onExecutionFailed(throwable);
                        activity.newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(throwable).show();
                    }
                }, null);
    }
}
