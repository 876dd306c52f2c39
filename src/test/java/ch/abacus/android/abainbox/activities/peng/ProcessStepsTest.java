package ch.abacus.android.abainbox.activities.peng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.koin.java.KoinJavaComponent.get;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.modules.Launcher;
import ch.abacus.android.abainbox.InboxAccounts;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.activities.peng.datarecord.EditDataRecordFragment;
import ch.abacus.android.abainbox.services.sync.data.ProcessInstanceItem;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The steps a waiting process instance shows, by the kind its resource names: a data record to edit.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessStepsTest {
    /** Opens the waiting instance as the task list does, its resource a PDZ archive of the given entries. */
    static ContinueProcessActivity open(String... entries) throws Exception {
        AbaCliKAccount account = InboxAccounts.create(null);
        ProcessInstanceItem item = new ProcessInstanceItem();
        item.id = "I1";
        item.name = "Leave";
        item.status = "Waiting";
        ProcessInstanceItem.ContinueAction send = new ProcessInstanceItem.ContinueAction();
        send.id = "OK";
        send.caption = "Send";
        item.continueActions.add(send);
        ProcessInstanceStore instances = get(ProcessInstanceStore.class);
        instances.saveServerItems(account, Collections.singletonList(item));
        ByteArrayOutputStream pdz = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(pdz)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        instances.insertResource(instances.loadByServerId(account, "I1"), pdz.toByteArray());
        InboxItem inboxItem = InboxItem.from(instances.loadByServerId(account, "I1"));
        Intent intent = new Intent(get(Context.class), ContinueProcessActivity.class).putExtra("InboxItem", inboxItem)
                .putExtra("AccountName", inboxItem.AccountName);
        return Launcher.open(intent);
    }

    @Test
    public void aDataRecordStepShowsItsValuesAndSendsWhatWasEntered() throws Exception {
        ContinueProcessActivity screen = open("content.json", "{\"type\":\"EditDataRecord\",\"mobileUI\":\"ui.json\"}",
                "ui.json", "{\"Title\":\"New address\",\"DataRecord\":{\"Fields\":[{\"ID\":\"Street\",\"DisplayName\":\"Street\",\"Type\":\"String\"}],"
                        + "\"Values\":[{\"ID\":\"Street\",\"Type\":\"String\",\"Value\":\"Old road 2\"}]}}");
        assertTrue(screen.getFragment() instanceof EditDataRecordFragment);
        EditText street = screen.findViewById(R.id.field_item_edittext_field);
        assertEquals("Old road 2", street.getText().toString());

        street.setText("Main street 1");
        assertEquals("Main street 1", screen.getFragment().getFormData().form1.get("Street").processEngineValues.get(0));
    }
}
