/*
 * Tests scan storage under Robolectric: the Room repository for sessions and pages, the
 * per-session query text kept by ShallowDbQueryStore, and the database upgrade from version 5.
 * Most tests build an in-memory database that allows main-thread queries and close it at the end.
 * The observing tests also run queries inline, so LiveData delivers after one idle of the main
 * looper. The upgrade test writes a file-backed version 5 database itself and opens it through the
 * Koin-provided database on a worker thread. The one test that changes the default time zone
 * restores it in a finally block.
 */
package ch.abacus.docscan.room.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import ch.abacus.docscan.model.metadata.ScanResult;
import ch.abacus.docscan.model.payloads.ScanDate;
import ch.abacus.docscan.model.structure.ScanTag;
import ch.abacus.docscan.serialization.ScanPageExtensionsKt;
import ch.abacus.docscan.shallowdb.ScanPagesAdapter;
import ch.abacus.docscan.shallowdb.ShallowDbQueryStore;
import ch.abacus.documentscanner.model.structure.CGPoint;
import ch.abacus.documentscanner.model.structure.CGRect;
import ch.abacus.documentscanner.model.structure.CGSize;
import ch.abacus.docscan.model.structure.DocumentType;
import ch.abacus.docscan.model.structure.ScanPage;
import ch.abacus.docscan.session.ScanSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanPageRepositoryTest {

    @Test
    public void scannedPageIsStoredWithItsSessionAndResult() {
        Context context = ApplicationProvider.getApplicationContext();
        // allowMainThreadQueries lets the test call the DAO on its own thread, which Room
        // otherwise refuses.
        ScanSessionDatabase database = Room.inMemoryDatabaseBuilder(context, ScanSessionDatabase.class)
                .allowMainThreadQueries().build();
        ScanPageRepository repository = new ScanPageRepository(database.scanPagesDao());
        ScanSession session = new ScanSession();
        session.setGuid("s1");
        repository.insertOrUpdateSession(session);
        // Inserting the same session a second time must update it rather than fail on the
        // duplicate key; getSessions later counts one session.
        repository.insertOrUpdateSession(session);

        ScanPage page = new ScanPage();
        page.setDocumentType(DocumentType.invoice);
        // A QR code is stored and the ESR code is left unset, so both a set and an unset column
        // are read back.
        page.setQrCode("SPC");
        ScanResult result = new ScanResult();
        result.setAmount("12.50");
        page.setScanResult(result);
        repository.insertScanPage("s1", page);

        // The page is read back by the id it already had before the insert.
        ScanPage stored = repository.getScanPage(page.getId());
        assertEquals(DocumentType.invoice, stored.getDocumentType());
        assertEquals("SPC", stored.getQrCode());
        assertNull(stored.getEsrCode());
        assertEquals("12.50", stored.getScanResult().getAmount());
        assertEquals(1, repository.getScanPages("s1").size());
        assertEquals(1, repository.getSessions().size());

        // Deleting the session removes its pages too, as both the page count and the session
        // lookup show.
        repository.deleteSessionAndScanPages("s1");
        assertEquals(0, repository.getScanPages("s1").size());
        assertNull(repository.getSession("s1"));
        database.close();
    }

    /** Deleting a session's pages removes those pages and keeps the session. */
    @Test
    public void deletingTheSessionsPagesKeepsTheSession() {
        ScanSessionDatabase database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ScanSessionDatabase.class)
                .allowMainThreadQueries().build();
        ScanPageRepository repository = new ScanPageRepository(database.scanPagesDao());
        ScanSession session = new ScanSession();
        session.setGuid("s1");
        repository.insertOrUpdateSession(session);
        repository.insertScanPage("s1", new ScanPage());

        // The DAO's deletePages removes only pages; the session row remains until deleteSessions
        // removes it.
        database.scanPagesDao().deletePages("s1");
        assertEquals(0, repository.getScanPages("s1").size());
        assertEquals("s1", repository.getSession("s1").getGuid());

        database.scanPagesDao().deleteSessions("s1");
        assertNull(repository.getSession("s1"));
        database.close();
    }

    /**
     * A page captured on a device outside UTC: its capture time is written as UTC, as its Z says, both in the stored
     * page and in the session's query (invoice or receipt), and read back the same in another zone.
     */
    @Test
    public void captureTimeIsWrittenInUtc() {
        Context context = ApplicationProvider.getApplicationContext();
        TimeZone zone = TimeZone.getDefault();
        // Zurich is ahead of UTC, so a writer using local time would give epoch zero a non-zero
        // hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        try {
            ScanPage page = new ScanPage();
            page.setDocumentType(DocumentType.invoice);
            // new Date(0) is epoch zero, midnight UTC; each written form must show a zero time
            // with a Z suffix.
            page.getMetadata().setCaptureDate(new Date(0));
            ShallowDbQueryStore.Companion.updateQueryForScanSession("s3", Collections.singletonList(page), context);
            String query = ShallowDbQueryStore.Companion.queryForScanSession("s3", context);

            // The page JSON has no space after the colon while the query text has one, so each
            // check matches its own format.
            assertTrue(ScanPageExtensionsKt.json(page), ScanPageExtensionsKt.json(page).contains("\"captureDate\":\"1970-01-01T00:00:00Z\""));
            assertTrue(query, query.contains("\"captureDate\": \"1970-01-01T00:00:00Z\""));
            // The same page stored as a receipt under another session checks the receipt query as
            // well as the invoice query.
            page.setDocumentType(DocumentType.receipt);
            ShallowDbQueryStore.Companion.updateQueryForScanSession("s4", Collections.singletonList(page), context);
            String receiptQuery = ShallowDbQueryStore.Companion.queryForScanSession("s4", context);
            assertTrue(receiptQuery, receiptQuery.contains("\"captureDate\": \"1970-01-01T00:00:00Z\""));
            // Reading back in New York, which is behind UTC, must still give epoch zero, so the Z
            // must be honoured rather than the default zone.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            assertEquals(new Date(0), ScanPagesAdapter.Companion.fromJson(query).getPages().get(0).getMetadata().getCaptureDate());
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** A page observed without a row (never stored, or deleted) is seen as null. */
    @Test
    public void observedPageWithoutRowIsNull() {
        ScanSessionDatabase database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ScanSessionDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
        List<ScanPage> seen = new ArrayList<>();
        new ScanPageRepository(database.scanPagesDao()).getScanPageLiveData("missing").observeForever(seen::add);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one null is delivered: a missing row shows up as a null value, not as no value.
        assertEquals(Collections.singletonList(null), seen);
        database.close();
    }

    /** A page whose stored row is too large to be read is seen as null, as a missing page is. */
    @Test
    public void observedPageTooLargeToReadIsNull() {
        ScanSessionDatabase database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), ScanSessionDatabase.class)
                .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();
        ScanPageRepository repository = new ScanPageRepository(database.scanPagesDao());
        ScanPage page = new ScanPage();
        repository.insertScanPage("s1", page);
        // Writes the raw column directly, bypassing Room: 3 << 20 is 3,145,728 characters of x,
        // large enough that reading the row fails and the observer is expected to see null.
        database.getOpenHelper().getWritableDatabase().execSQL("UPDATE scan_pages SET ground_truth_json = ? WHERE guid = ?",
                new Object[]{"x".repeat(3 << 20), page.getId()});
        List<ScanPage> seen = new ArrayList<>();
        repository.getScanPageLiveData(page.getId()).observeForever(seen::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(null), seen);
        database.close();
    }

    /**
     * A version 5 database moves each page's structure into its file: a page whose file cannot be written keeps its
     * structure in the row, and the pages after it are still moved.
     */
    @Test
    public void upgradeKeepsTheStructureOfAPageWhoseFileCannotBeWritten() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Builds the old schema by hand under the database name the app opens, so the later open
        // through Koin starts from this file.
        SQLiteDatabase old = context.openOrCreateDatabase("session_database", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE `sessions` (`guid` TEXT NOT NULL, PRIMARY KEY(`guid`))");
        old.execSQL("CREATE TABLE `scan_pages` (`guid` TEXT NOT NULL, `processing_completed` INTEGER NOT NULL, `document_type` INTEGER NOT NULL, `session_guid` TEXT NOT NULL, `structure_json` TEXT NOT NULL, `source_uri` TEXT NOT NULL, `metadata_json` TEXT NOT NULL, `perimeter_json` TEXT NOT NULL, `tag_results_json` TEXT NOT NULL, `ground_truth_json` TEXT NOT NULL, `scan_result_json` TEXT NOT NULL, `qr_code` TEXT NOT NULL, PRIMARY KEY(`guid`))");
        for (String guid : new String[]{"a", "b"}) {
            // Pages a and b get identical rows whose structure is {"blocks":[]}.
            old.execSQL("INSERT INTO scan_pages VALUES (?, 1, 0, 's1', '{\"blocks\":[]}', '', '{}', '[]', '{}', '{}', '{}', '')", new Object[]{guid});
        }
        // Version 5 marks the file as the schema the upgrade starts from.
        old.setVersion(5);
        old.close();
        File jz = new File(context.getFilesDir(), "jz");
        // mkdirs returning true shows the folder now occupies that path, so the upgrade cannot
        // write page a's file there.
        assertTrue(new File(jz, "a.json.gz").mkdirs()); // a folder where page a's file would go

        ScanPagesDao dao = KoinJavaComponent.get(ScanSessionDatabase.class).scanPagesDao();
        // The DAO is used from a single-thread executor rather than the test thread, and each get
        // waits for its query.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ScanPageEntity a = worker.submit(() -> dao.getScanPage("a")).get();
        ScanPageEntity b = worker.submit(() -> dao.getScanPage("b")).get();
        worker.shutdown();

        // Page a keeps its structure in the row because its file could not be written.
        assertEquals("{\"blocks\":[]}", a.structureJson);
        // Page b's column is emptied and its structure goes to b.json.gz under jz, which shows the
        // failure on a did not stop the pages after it.
        assertEquals("", b.structureJson);
        assertTrue(new File(jz, "b.json.gz").isFile());
    }

    /** An invoice page with a date is stored for its session twice (as the scan screen's confirm does) and read back. */
    @Test
    public void invoicePagesOfASessionAreReadBack() {
        Context context = ApplicationProvider.getApplicationContext();
        ScanPage page = new ScanPage();
        page.setDocumentType(DocumentType.invoice);
        CGRect frame = new CGRect(new CGPoint(0, 0), new CGSize(10, 10));
        // A date tag whose payload holds the source string 01.02.2024; the other tag arguments are
        // fillers that the test does not check.
        page.getTagResults().put("date", Collections.singletonList(new ScanTag("g", null, 1, frame, new ScanDate("01.02.2024", new ArrayList<>(), "01.02.2024"), 1f, 1f, null, new HashMap<>())));
        ShallowDbQueryStore.Companion.updateQueryForScanSession("s2", Collections.singletonList(page), context);
        // Storing the same session's query a second time must not break reading it back.
        ShallowDbQueryStore.Companion.updateQueryForScanSession("s2", Collections.singletonList(page), context);

        // Parsing the stored query gives back the first page's tag results, and the date payload
        // keeps its source string.
        ScanTag date = ScanPagesAdapter.Companion.fromJson(ShallowDbQueryStore.Companion.queryForScanSession("s2", context)).getPages().get(0).getTagResults().get("date").get(0);
        assertEquals("01.02.2024", ((ScanDate) date.getPayload()).getSourceString());
    }
}
