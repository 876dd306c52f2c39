/*
 * Converts single values between the server's XML text and Java dates, numbers and strings,
 * trimming input and mapping null or blank text to null. Each call gets a new non-lenient
 * "yyyy-MM-dd" formatter from dateFormat, so parsing and formatting share the pattern but no
 * instance.
 */
package ch.abacus.android.abainbox.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Values as the server writes them in its XML data: dates "yyyy-MM-dd" (a time part is allowed
 * and ignored), numbers with a dot, booleans "true"/"false". Blank or null values are null.
 */
public class ServerFormatXML
{
    private static SimpleDateFormat dateFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setLenient(false);
        return format;
    }

    public static Date parseDate(String value) throws ParseException
    {
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        // parse(String) stops after the date part and ignores what follows, which is how a
        // trailing time is allowed. Text that does not start with a valid date throws
        // ParseException.
        return dateFormat().parse(value.trim());
    }

    public static Number parseNumber(String value) throws ParseException
    {
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return new BigDecimal(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("not a number: " + value, 0);
        }
    }

    public static String booleanToString(boolean value)
    {
        return value ? "true" : "false";
    }

    public static String dateToString(Date value)
    {
        return value == null ? null : dateFormat().format(value);
    }

    public static String intToString(Integer value)
    {
        return value == null ? null : value.toString();
    }

    public static String longToString(Long value)
    {
        return value == null ? null : value.toString();
    }

    public static String numberToString(Number value)
    {
        if (value == null)
        {
            return null;
        }
        // Going through toString keeps the value's decimal digits. For example, 12.50 becomes
        // "12.5" and 1E+3 becomes "1000", without exponent notation.
        return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }
}
