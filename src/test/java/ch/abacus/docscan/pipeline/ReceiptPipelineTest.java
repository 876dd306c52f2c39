/*
 * Runs the receipt steps of the pipeline directly on synthetic words, with no image and no text
 * recognition. The page helper lays out each line's words on a fixed grid. runReceiptSteps runs a
 * fixed list of steps in order on that page and checks that each step released its lock. The tests
 * then read the resulting ScanResult, or call single steps. For each test the default time zone is
 * moved to one west of the receipt's zone and restored afterwards, so date reading is checked with
 * a device zone that differs from the page's.
 */
package ch.abacus.docscan.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.docscan.homography.HomographyExtractor;
import ch.abacus.docscan.model.metadata.ScanResult;
import ch.abacus.docscan.model.structure.ScanPage;
import ch.abacus.docscan.model.structure.ScanWord;
import ch.abacus.docscan.pipeline.invoice.StepTagLines;
import ch.abacus.documentscanner.model.structure.CGPoint;
import ch.abacus.documentscanner.model.structure.CGRect;
import ch.abacus.documentscanner.model.structure.CGSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The receipt steps of the pipeline, from recognised words to the receipt's fields. (Native graphics
 * like DrawnReceiptTest: one sandbox class loader, as a JNI library loads into one class loader only.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPipelineTest {

    /**
     * One entry per printed row. T0TAL is spelled with a zero, so the keyword can only be found by
     * spelling distance.
     */
    private static final String[] RECEIPT = {
            "Kiosk Zentrum",
            "Bahnhofstrasse 12",
            "8001 Zürich",
            "Datum 12.03.2024 14:35",
            "MWST CHE-123.456.789",
            "T0TAL CHF 23.50",
            "VISA XXXX XXXX XXXX 1234",
    };

    private Context context;

    /**
     * Saved in setUp and restored in restoreTimeZone, because TimeZone.setDefault changes the zone
     * for the whole JVM and would leak into later tests.
     */
    private TimeZone deviceTimeZone;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // The instance is not kept; it is built only for what its constructor does with the
        // context.
        new HomographyExtractor(context);
        deviceTimeZone = TimeZone.getDefault();
        // a device west of the receipt's zone (Zürich): the receipt's date is read in the page's zone
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(deviceTimeZone);
    }

    /** Words laid out as a receipt prints them: one row per line, 12 px a character. */
    private static ScanPage page(String[] lines) {
        ScanPage page = new ScanPage();
        page.getMetadata().setLocaleCode("_CH");
        // captured the day after the receipt's date (a date over two years before the capture is not taken)
        page.getMetadata().setCaptureDate(new GregorianCalendar(2024, Calendar.MARCH, 13).getTime());
        for (int row = 0; row < lines.length; row++) {
            // Each row starts at x = 20 and rows sit 40 px apart, starting at y = 20. Example for
            // row 0: Kiosk (5 characters) spans x 20 to 80, and Zentrum starts at 20 + 60 + 12 =
            // 92 with width 84.
            float x = 20;
            // Words are split on single spaces; two spaces in a row would yield an empty word of
            // zero width.
            for (String text : lines[row].split(" ")) {
                CGRect frame = new CGRect(new CGPoint(x, 40f * row + 20), new CGSize(12f * text.length(), 20f));
                // Each word gets a random UUID as its id.
                page.getStructure().getWords().add(new ScanWord(UUID.randomUUID().toString(), frame, text));
                x += 12 * text.length() + 12;
            }
        }
        return page;
    }

    private ScanResult runReceiptSteps(ScanPage page) {
        String session = "session";
        // The steps run synchronously in this order on the same page. Word extraction is left out,
        // because the words are already laid out.
        for (BasePipelineStep step : new BasePipelineStep[] {
                new StepExtractLines(page, context, session),
                new StepExtractNGrams(page, context, session),
                new StepTagKeywords(page, context, session),
                new StepTagLines(page, context, session),
                new StepTagDates(page, context, session),
                new StepTagCountries(page, context, session),
                new StepTagTotals(page, context, session),
                new StepGenerateTagResults(page, context, session),
                new StepGenerateScanResult(page, context, session)}) {
            step.run();
            // A lock count of zero shows the step released its lock; the step's simple class name
            // is the failure message.
            assertEquals(step.getClass().getSimpleName(), 0, step.getLock().getCount());
        }
        return page.getScanResult();
    }

    @Test
    public void receiptWordsGiveTheReceiptFields() {
        ScanPage page = page(RECEIPT);
        ScanResult result = runReceiptSteps(page);

        // Each text row becomes exactly one line: seven rows, seven lines.
        assertEquals(RECEIPT.length, page.getStructure().getLines().size());
        assertEquals("23.50", result.getAmount());
        // The date is read as printed even though the default zone is New York, which is behind
        // the receipt's zone.
        assertEquals(new ScanResult.Date(2024, 3, 12), result.getDate());
        assertEquals(new ScanResult.Time(14, 35), result.getTime());
        assertEquals("CHE-123.456.789", result.getVatCode());
        assertEquals("8001", result.getPostCode());
        assertEquals("Zürich", result.getAreaAddress());
        assertEquals("Bahnhofstrasse 12", result.getStreetAddress());
        assertEquals("CH", result.getCountry());
        // Only the ending is fixed by the test; what precedes the last four digits is not checked.
        assertNotNull(result.getCardSuffix());
        assertTrue(result.getCardSuffix().endsWith("1234"));
    }

    @Test
    public void octoberDateIsRead() {
        // A two-digit month checks that month 10 is read, not only single-digit months.
        ScanResult result = runReceiptSteps(page(new String[] {"Kiosk Zentrum", "Datum 12.10.2023", "TOTAL CHF 9.80"}));

        assertEquals(new ScanResult.Date(2023, 10, 12), result.getDate());
    }

    @Test
    public void austrianVatNumberIsRead() {
        // Checks that a VAT number with the AT prefix, next to a euro total, is read as well as
        // the Swiss CHE form.
        ScanResult result = runReceiptSteps(page(new String[] {"Kiosk Zentrum", "UID ATU12345678", "TOTAL EUR 9.80"}));

        assertEquals("ATU12345678", result.getVatCode());
    }

    @Test
    public void misreadKeywordIsFoundWithinItsEditDistance() {
        StepTagKeywords step = new StepTagKeywords(page(RECEIPT), context, "session");
        // Obtains the keyword set for the context before spellMatches is called; the returned
        // instance is not kept.
        ch.abacus.docscan.logic.sqlite.KeywordSet.Companion.getInstance(context);

        // T0TAL: differs from TOTAL by a zero in place of an O; the expected distance of 1 shows
        // the trailing colon adds nothing to it.
        assertEquals("TOTAL", step.spellMatches("T0TAL:").get(0).getText());
        assertEquals(1, step.spellMatches("T0TAL:").get(0).getDist());
        // A word far from every keyword gives an empty list, not null.
        assertTrue(step.spellMatches("XYZ").isEmpty());
    }

    @Test
    public void pageWithoutImageEndsTheWordStep() {
        StepExtractWords step = new StepExtractWords(new ScanPage(), context, "session");
        // A page with no image still reaches the end of the word step, which releases its lock.
        step.run();

        assertEquals(0, step.getLock().getCount());
    }

    @Test
    public void pageWithoutAmountKeywordsHasNoAmount() {
        ScanResult result = runReceiptSteps(page(new String[] {"Kiosk Zentrum", "Danke"}));

        // With no amount keyword no amount is set, and with no date text no date is set; both stay
        // null.
        assertEquals(null, result.getAmount());
        assertEquals(null, result.getDate());
    }
}
