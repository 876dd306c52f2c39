package ch.abacus.android.abaclik2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as RFC 3339 timestamps ("2020-01-31T13:45:00.000Z"), as the REST APIs send them. Null stays
 * null both ways.
 */
public class RFC3339Converter {

    private static final Pattern PATTERN = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[Tt ](\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?)?([Zz]|[+-]\\d{2}:?\\d{2})?");

    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Accepts a date alone (midnight UTC), seconds with or without a fraction, "Z" or an offset.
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
        String zone = m.group(4) == null || m.group(4).equalsIgnoreCase("Z") ? "+0000" : m.group(4).replace(":", "");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        try {
            return format.parse(m.group(1) + "T" + time + "." + millis + zone);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not an RFC 3339 timestamp: " + text, e);
        }
    }
}
