package ch.abacus.android.abaclik2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as RFC 3339 timestamps or full dates, as the REST APIs send them. Null stays
 * null both ways.
 */
public class RFC3339Converter {

    private static final Pattern PATTERN = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[Tt ](\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?)?([Zz]|[+-]\\d{2}:?\\d{2})?");

    /**
     * A timestamp with the device's offset ("2020-01-31T14:45:00.000+01:00"), or with dateOnly the
     * device's calendar day ("2020-01-31").
     */
    public static String format(Date date, boolean dateOnly) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }

    /**
     * Accepts a date alone (midnight of the device), seconds with or without a fraction, "Z" or an offset.
     *
     * @throws IllegalArgumentException when the text is no RFC 3339 timestamp
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        final Matcher m = PATTERN.matcher(text.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not an RFC 3339 timestamp: " + text);
        }
        final String time = m.group(2) != null ? m.group(2) : "00:00:00";
        String millis = m.group(3) != null ? m.group(3) : "0";
        millis = (millis + "00").substring(0, 3);
        if (m.group(4) == null) {
            // no offset (e.g. a plain date): the device's time
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(m.group(1) + "T" + time + "." + millis);
            } catch (ParseException e) {
                throw new IllegalArgumentException("not an RFC 3339 timestamp: " + text, e);
            }
        }
        final String zone = m.group(4).equalsIgnoreCase("Z") ? "+0000" : m.group(4).replace(":", "");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        try {
            return format.parse(m.group(1) + "T" + time + "." + millis + zone);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not an RFC 3339 timestamp: " + text, e);
        }
    }
}
