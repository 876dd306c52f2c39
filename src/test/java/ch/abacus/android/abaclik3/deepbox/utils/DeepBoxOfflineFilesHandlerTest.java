/*
 * Checks the offline upload queue kept by the DeepBoxOfflineFilesHandler singleton through the
 * Robolectric application context. Files added under an account id are listed only for that id and
 * disappear when removed. The tests run with a plain Application, so none of the app's own startup
 * code takes part.
 */
package ch.abacus.android.abaclik3.deepbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import ch.abacus.android.abaclik3.deepbox.models.LocalDeepBoxFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The offline upload queue: files kept while offline, listed per DeepBox account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepBoxOfflineFilesHandlerTest {

    @Test
    public void queuedFileIsListedForItsAccountOnlyUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDeepBoxFile file = new LocalDeepBoxFile("db1", "box1", "folder1", "/tmp/scan.pdf", "scan.pdf",
                7L, false, "application/pdf", null, false, null);
        // Adding the same file twice must leave one entry, as the count of 1 below checks.
        DeepBoxOfflineFilesHandler.INSTANCE.addItemToDeepBoxOfflineFiles(file, 7L, context);
        DeepBoxOfflineFilesHandler.INSTANCE.addItemToDeepBoxOfflineFiles(file, 7L, context);

        assertEquals(1, DeepBoxOfflineFilesHandler.INSTANCE.getDeepBoxOfflineFilesToAccount(context, 7L).size());
        // Account 8 has nothing queued, so its list is empty and does not show account 7's file.
        assertTrue(DeepBoxOfflineFilesHandler.INSTANCE.getDeepBoxOfflineFilesToAccount(context, 8L).isEmpty());

        // Removal names both the file and the account id it was queued under.
        DeepBoxOfflineFilesHandler.INSTANCE.removeFileFromDeepBoxOfflineFiles(file, 7L, context);
        assertTrue(DeepBoxOfflineFilesHandler.INSTANCE.getDeepBoxOfflineFilesToAccount(context, 7L).isEmpty());
    }

    @Test
    public void filesOfOtherAccountsAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDeepBoxFile other = new LocalDeepBoxFile("db2", "box2", "folder2", "/tmp/other.pdf", "other.pdf",
                8L, false, "application/pdf", null, false, null);
        LocalDeepBoxFile file = new LocalDeepBoxFile("db1", "box1", "folder1", "/tmp/scan.pdf", "scan.pdf",
                7L, false, "application/pdf", null, false, null);
        DeepBoxOfflineFilesHandler.INSTANCE.addItemToDeepBoxOfflineFiles(other, 8L, context);
        DeepBoxOfflineFilesHandler.INSTANCE.addItemToDeepBoxOfflineFiles(file, 7L, context);
        // Removing from account 7 must not touch the file queued under account 8, which is still
        // listed afterwards.
        DeepBoxOfflineFilesHandler.INSTANCE.removeFileFromDeepBoxOfflineFiles(file, 7L, context);

        assertEquals(1, DeepBoxOfflineFilesHandler.INSTANCE.getDeepBoxOfflineFilesToAccount(context, 8L).size());
    }
}
