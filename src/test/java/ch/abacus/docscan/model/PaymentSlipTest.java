/*
 * Tests reading Swiss payment slips under Robolectric, which supplies the context the readers
 * take. ScanResultFromQr turns the text of a QR bill into a ScanResult with amount, account,
 * reference, creditor and date, tagged with the qrSwiss source, and returns null for text that is
 * not a bill. ScanEsrCode parses an ESR code line into amount and account, and returns null when a
 * digit is changed or a letter stands in for a digit. Extension functions format the account and
 * look up its bank.
 */
package ch.abacus.docscan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import ch.abacus.docscan.model.metadata.ScanResult;
import ch.abacus.docscan.model.structure.ScanPage;
import ch.abacus.documentscanner.model.structure.ScanEsrCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Payment slips: the Swiss QR bill and the ESR code line.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentSlipTest {

    /**
     * One field per line. The empty strings keep the empty fields as empty lines, so every later
     * field stays at its fixed position in the bill.
     */
    private static final String QR_BILL = String.join("\n",
            "SPC", "0200", "1", "CH4431999123000889012", "S", "Robert Schneider AG", "Rue du Lac", "1268",
            "2501", "Biel", "CH", "", "", "", "", "", "", "", "1949.75", "CHF", "S", "Pia-Maria Rutschmann-Schnyder",
            "Grosse Marktgasse", "28", "9400", "Rorschach", "CH", "QRR", "210000000003139471430009017",
            "Order of 15 June 2020", "EPD", "//S1/10/10201409/31/200615");

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void qrBillGivesAmountAccountAndCreditor() {
        // A fresh ScanPage is passed along with the text; the result is read from the returned
        // ScanResult, not from the page.
        ScanResult result = ScanResultQrExtensionsKt.ScanResultFromQr(QR_BILL, new ScanPage(), context);

        assertEquals("1949.75", result.getAmount());
        assertEquals("CH4431999123000889012", result.getAccount());
        assertEquals("210000000003139471430009017", result.getReference());
        assertEquals("Robert Schneider AG", result.getName());
        assertEquals("2501", result.getPostCode());
        assertEquals(ScanResult.Source.qrSwiss, result.getSource());
        assertEquals("Biel", result.getCreditor().getTown());
        assertEquals("CH", result.getCreditor().getCountry());
        // ScanResult.Date counts months from 1, so the month is given as printed.
        assertEquals(new ScanResult.Date(2020, 6, 15), result.getDate());
    }

    @Test
    public void textThatIsNoQrBillGivesNoResult() {
        // Text that does not start like a bill gives null, not an empty result.
        assertNull(ScanResultQrExtensionsKt.ScanResultFromQr("https://example.invalid", new ScanPage(), context));
    }

    @Test
    public void esrCodeLineIsCheckedAndItsBankLookedUp() {
        String line = "0100003949753>120000000000234478943216899+ 010001628>";
        ScanEsrCode code = ScanEsrCodeExtensionsKt.ScanEsrCode(line);

        // The test expects amount 3949.75 and account 010001628 to be read from the line.
        assertEquals("3949.75", code.getAmount());
        assertEquals("010001628", code.getAccNum());
        // formattedAccount splits the nine digits into groups of 2, 6 and 1 joined by dashes:
        // 01-000162-8.
        assertEquals("01-000162-8", ScanEsrCodeExtensionsKt.formattedAccount(code));
        assertEquals("PostFinance AG", ScanEsrCodeExtensionsKt.bank(code, context).getBankName());
        // Changing only the last digit of the leading block, from 3 to 4, makes the parse return
        // null, so that block is validated.
        assertNull(ScanEsrCodeExtensionsKt.ScanEsrCode(line.replace("0100003949753", "0100003949754")));
    }

    @Test
    public void esrCodeLineWithAMisreadCharacterGivesNoCode() {
        // A letter O in place of a zero in the reference block also gives null rather than a code.
        assertNull(ScanEsrCodeExtensionsKt.ScanEsrCode("0100003949753>12000000000O234478943216899+ 010001628>"));
    }
}
