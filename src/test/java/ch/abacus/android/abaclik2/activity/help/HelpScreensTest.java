/*
 * Drives the help screens under Robolectric, using the shared Screens helpers to click, open
 * started activities and type. One test goes from the inbox drawer's help item to the versions
 * screen and looks for the expected version text in its view tree. The other types a message on
 * the report screen, triggers its first menu item, and unzips the first attachment of the
 * resulting send intent to read the message back.
 */
package ch.abacus.android.abaclik2.activity.help;

import static ch.abacus.android.abaclik2.activity.Screens.click;
import static ch.abacus.android.abaclik2.activity.Screens.openStarted;
import static ch.abacus.android.abaclik2.activity.Screens.shows;
import static ch.abacus.android.abaclik2.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Help, opened from the drawer: the versions screen and a problem report handed to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @Test
    public void showsTheVersionsFromTheDrawersHelp() {
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        click(inbox.findViewById(R.id.menu_item_help));
        // HelpActivity is not built directly but reached through the drawer click, so this test
        // also covers the inbox's navigation to help.
        HelpActivity help = openStarted(HelpActivity.class);
        click(help.findViewById(R.id.help_versions_row));
        HelpVersionsActivity versions = openStarted(HelpVersionsActivity.class);
        assertTrue(shows(versions.getWindow().getDecorView(), "1.2.0-85"));
    }

    @Test
    public void mailsAProblemReportArchive() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        click(help.findViewById(R.id.send_user_report_button));
        UserReportActivity report = openStarted(UserReportActivity.class);
        type(report, R.id.message_text, "The timer stopped");
        // Menu.FIRST is the id under which the report screen's send action is expected.
        shadowOf(report).clickMenuItem(Menu.FIRST);

        // The mail intent is started on the application, so it is read from the application's
        // shadow and not from the report activity's.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String message = null;
        // Only the first attached stream is read, and it is treated as a zip archive.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(streams.get(0));
             ZipInputStream zip = new ZipInputStream(in)) {
            // If no entry is named message.txt, message stays null and the assertion fails with a
            // mismatch rather than an exception.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("message.txt")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // transferTo copies only the current entry, because the zip stream reports end
                    // of data at each entry's end.
                    zip.transferTo(bytes);
                    message = bytes.toString(StandardCharsets.UTF_8.name());
                }
            }
        }
        assertEquals("The timer stopped", message);
    }
}
