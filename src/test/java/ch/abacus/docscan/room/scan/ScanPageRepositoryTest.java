package ch.abacus.docscan.room.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.docscan.model.metadata.ScanResult;
import ch.abacus.docscan.model.structure.DocumentType;
import ch.abacus.docscan.model.structure.ScanPage;
import ch.abacus.docscan.session.ScanSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanPageRepositoryTest {

    @Test
    public void scannedPageIsStoredWithItsSessionAndResult() {
        Context context = ApplicationProvider.getApplicationContext();
        ScanSessionDatabase database = Room.inMemoryDatabaseBuilder(context, ScanSessionDatabase.class)
                .allowMainThreadQueries().build();
        ScanPageRepository repository = new ScanPageRepository(database.scanPagesDao());
        ScanSession session = new ScanSession();
        session.setGuid("s1");
        repository.insertOrUpdateSession(session);
        repository.insertOrUpdateSession(session);

        ScanPage page = new ScanPage();
        page.setDocumentType(DocumentType.invoice);
        page.setQrCode("SPC");
        ScanResult result = new ScanResult();
        result.setAmount("12.50");
        page.setScanResult(result);
        repository.insertScanPage("s1", page);

        ScanPage stored = repository.getScanPage(page.getId());
        assertEquals(DocumentType.invoice, stored.getDocumentType());
        assertEquals("SPC", stored.getQrCode());
        assertNull(stored.getEsrCode());
        assertEquals("12.50", stored.getScanResult().getAmount());
        assertEquals(1, repository.getScanPages("s1").size());
        assertEquals(1, repository.getSessions().size());

        repository.deleteSessionAndScanPages("s1");
        assertEquals(0, repository.getScanPages("s1").size());
        assertNull(repository.getSession("s1"));
        database.close();
    }
}
