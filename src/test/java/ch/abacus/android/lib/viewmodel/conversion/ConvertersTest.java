/*
 * Checks text-to-value converters with the default locale forced to US: a fixed-point converter
 * that stores amounts as scaled longs, a duration converter in hours:minutes or decimal form, and
 * the duration constants of Convert that scale milliseconds to and from BigDecimal. convert reads
 * text and, on failure, returns null and adds a ValidationError to the given set; convertBack
 * writes a value as text.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConvertersTest {

    @Test
    public void fixedPointKeepsTheScaleAndChecksDigitsAndBounds() {
        // Locale.setDefault changes the default for the whole JVM, so each test sets it before
        // parsing.
        Locale.setDefault(Locale.US);
        // Values are stored with three decimals and entered or shown with at most two: "1'234.56"
        // becomes 1234560, and 12345 (12.345) is shown rounded as 12.35.
        LongFixedPointConverter money = new LongFixedPointConverter(true, 0L, 99999999L, 3, 2);
        Set<ValidationError> errors = new HashSet<>();

        assertEquals(Long.valueOf(1234560), money.convert("1'234.56", errors));
        assertEquals("1234.56", money.convertBack(1234560L, null).toString());
        assertEquals("12.35", money.convertBack(12345L, null).toString());
        assertTrue(errors.isEmpty());

        // Three failures, three errors: -1 is below the minimum 0, 1.234 has three decimals and
        // "ten" is not a number.
        assertNull(money.convert("-1", errors));
        assertNull(money.convert("1.234", errors));
        assertNull(money.convert("ten", errors));
        assertEquals(3, errors.size());
        // A blank string yields null without an error on this converter, whereas the one built
        // with false adds an error for the empty string, bringing the count to 4.
        assertNull(money.convert(" ", errors));
        assertEquals(3, errors.size());
        assertEquals(1, new LongFixedPointConverter(false, null, null, 2, 2).convert("", errors) == null ? 1 : 0);
        assertEquals(4, errors.size());
        // compareA compares texts by their values, so 1.5 and 1.50 compare equal.
        assertEquals(0, money.compareA("1.5", "1.50"));
    }

    @Test
    public void durationsReadAndWriteHoursAndMinutesOrDecimals() {
        Locale.setDefault(Locale.US);
        DurationConverter hhmm = new DurationConverter(DurationConverter.Format.HH_MM);
        // In HH_MM format both "1:30" and "1.5" read as 90 minutes; "1:75" is rejected and adds
        // one error.
        assertEquals(Long.valueOf(TimeUnit.MINUTES.toMillis(90)), hhmm.convert("1:30", null));
        assertEquals(Long.valueOf(TimeUnit.MINUTES.toMillis(90)), hhmm.convert("1.5", null));
        assertEquals("1:30", hhmm.convertBack(TimeUnit.MINUTES.toMillis(90), null).toString());
        Set<ValidationError> errors = new HashSet<>();
        assertNull(hhmm.convert("1:75", errors));
        assertEquals(1, errors.size());

        // Decimal format with two places in hours: 135 minutes is 2.25 hours, and "2,25" written
        // with a comma reads back as the same 135 minutes under the US locale.
        DurationConverter hours = new DurationConverter(DurationConverter.Format.DEC, 2, TimeUnit.HOURS);
        assertEquals("2.25", hours.convertBack(TimeUnit.MINUTES.toMillis(135), null).toString());
        assertEquals(Long.valueOf(TimeUnit.MINUTES.toMillis(135)), hours.convert("2,25", null));
        assertEquals(TimeUnit.HOURS, hours.getTimeUnit());
    }

    @Test
    public void twoDaysRoundTripAsPlainMillisecondsThroughConvert() {
        Locale.setDefault(Locale.US);
        // This constant works in days: "2" reads as 2 × 86,400,000 = 172,800,000 ms, and
        // getScaledValue and getUnscaledValue convert between that and BigDecimal 2.
        Long twoDays = Convert.DURATION_CONVERTER_DEC_D_02.convert("2", null);
        assertEquals(Long.valueOf(TimeUnit.DAYS.toMillis(2)), twoDays);
        // compareTo rather than equals, since BigDecimal.equals also compares the scale and the
        // scaled value may carry decimals.
        assertEquals(0, new BigDecimal(2).compareTo(Convert.getScaledValue(Convert.DURATION_CONVERTER_DEC_D_02, twoDays)));
        assertEquals(twoDays, Convert.getUnscaledValue(Convert.DURATION_CONVERTER_DEC_D_02, new BigDecimal(2)));
    }
}
