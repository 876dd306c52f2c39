/*
 * String helpers that cut a string at the first or last occurrence of a delimiter, plus a blank
 * check that treats null, empty and whitespace-only text alike.
 */
package ch.abacus.android.abainbox.util;

import com.google.common.base.Strings;

public class StringUtil {

    public static boolean isBlank(String str) {
        return Strings.nullToEmpty(str).trim().isEmpty();
    }

    /**
     * rightOf("a:b:c", ":") gives "b:c". A null input gives "", and a missing delimiter returns
     * the whole string.
     */
    public static String rightOf(String str, String delimiter) {
        if (str == null) {
            return "";
        }
        int pos = str.indexOf(delimiter);
        if (pos == -1) {
            return str;
        }
        return str.substring(pos + delimiter.length());
    }

    public static String leftOf(String str, String delimiter) {
        int pos = str.indexOf(delimiter);
        if (pos == -1) {
            return str;
        }
        return str.substring(0, pos);
    }

    public static String leftOfLast(String str, String delimiter) {
        return leftOfLast(str, delimiter, str);
    }

    /**
     * leftOfLast("a/b/c", "/") gives "a/b". Without the delimiter the default is returned, which
     * the two-argument form sets to str itself.
     */
    public static String leftOfLast(String str, String delimiter, String defaultResult) {
        int pos = str.lastIndexOf(delimiter);
        if (pos == -1) {
            return defaultResult;
        }
        return str.substring(0, pos);
    }

    /**
     * rightOfLast("a.b.c", ".") gives "c", and a null input stays null.
     */
    public static String rightOfLast(String str, String delimiter) {
        if (str == null) {
            return null;
        }
        int pos = str.lastIndexOf(delimiter);
        if (pos == -1) {
            return str;
        }
        return str.substring(pos + delimiter.length());
    }
}
