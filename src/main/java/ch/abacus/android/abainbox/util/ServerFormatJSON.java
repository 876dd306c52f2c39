/*
 * Parses server date strings by trying several ISO 8601 patterns in turn, and formats dates back
 * in UTC with milliseconds and a Z suffix. Each call builds fresh SimpleDateFormat instances, so
 * no formatter is shared between threads.
 */
package ch.abacus.android.abainbox.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes them in JSON: ISO 8601 date-times ("2020-01-31T08:00:00Z",
 * "2020-01-31T08:00:00.000+01:00") or plain dates ("2020-01-31").
 */
public class ServerFormatJSON
{
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * @return null for null, blank or unreadable text
     */
    public static Date parseDate(String value)
    {
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        String text = value.trim();
        // A pattern is accepted only if it consumes the whole text, so the order matters:
        // "2020-01-31T08:00:00Z" fails the millisecond pattern at the Z and matches the second.
        // The three patterns without an offset read the time in the default time zone.
        for (String pattern : PATTERNS)
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length())
            {
                return date;
            }
        }
        return null;
    }

    /**
     * The date-time in UTC, e.g. "2020-01-31T07:00:00.000Z".
     */
    public static String dateTimeToString(Date value)
    {
        if (value == null)
        {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(value);
    }
}
