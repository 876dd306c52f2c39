/*
 * Checks RFC3339Converter's parsing and formatting with the JVM's default time zone pinned to
 * Europe/Zurich, so local offsets and date-only values give fixed results; tearDown puts back the
 * zone that was active before the test.
 */
package ch.abacus.android.abaclik2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Timestamps as the REST APIs send them: offsets, fractions and plain dates.
 */
public class RFC3339ConverterTest {

    /**
     * Captured when the test instance is created, before setUp changes the default, so tearDown
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void parsesOffsetsFractionsAndDates() {
        assertEquals(1580478300000L, RFC3339Converter.parse("2020-01-31T13:45:00Z").getTime());
        // Only 123 milliseconds of the fraction .123456 survive: 14:45+01:00 is 13:45Z, and
        // 1580478300000 plus 123 gives the expected value.
        assertEquals(1580478300123L, RFC3339Converter.parse("2020-01-31T14:45:00.123456+01:00").getTime());
        // A bare date is read as local midnight: 1580425200000 is 23:00 UTC on 2020-01-30, one
        // hour before midnight at Zurich's winter offset of +01:00.
        assertEquals(1580425200000L, RFC3339Converter.parse("2020-01-31").getTime());
        assertNull(RFC3339Converter.parse(null));
    }

    @Test
    public void formatsWithTheDeviceOffsetOrAsDayAndReadsItBack() {
        Date date = new Date(1580478300123L);
        // In January the device offset is +01:00, so 13:45:00.123Z is written as
        // 14:45:00.123+01:00 with milliseconds kept.
        assertEquals("2020-01-31T14:45:00.123+01:00", RFC3339Converter.format(date, false));
        assertEquals("2020-01-31", RFC3339Converter.format(date, true));
        assertEquals(date, RFC3339Converter.parse(RFC3339Converter.format(date, false)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsOtherText() {
        RFC3339Converter.parse("31.01.2020");
    }
}
