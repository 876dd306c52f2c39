/*
 * Stand-in for io.zerocopy.json:schema (not served): JSON pointers (RFC 6901) to and from their
 * segments.
 */
package io.zerocopy.json.schema.pointer;

import java.util.List;

public final class JsonPointerUtils {

    private JsonPointerUtils() {
    }

    /**
     * ["a", "b/c"] gives "/a/b~1c"; an empty list gives "" (the whole document), null gives null.
     */
    public static String implode(List<String> segments) {
        if (segments == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            sb.append('/').append(segment.replace("~", "~0").replace("/", "~1"));
        }
        return sb.toString();
    }

    /**
     * Adds the unescaped segments of the pointer to out: "/a/b~1c" adds "a" and "b/c". A leading
     * "/" may be left out, so "a/b" gives the same as "/a/b".
     */
    public static void split(List<String> out, String pointer) {
        if (pointer == null || pointer.isEmpty()) {
            return;
        }
        int start = pointer.charAt(0) == '/' ? 1 : 0;
        for (String segment : pointer.substring(start).split("/", -1)) {
            out.add(segment.replace("~1", "/").replace("~0", "~"));
        }
    }
}
