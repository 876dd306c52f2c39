package ch.abacus.android.abaclik2.persistence.macro;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands the macros of migration scripts in place. {@code {{NOW}}} becomes the current time in
 * epoch milliseconds (the form greenDAO stores dates in).
 */
public class MacroProcessor {
    private static final Pattern MACRO = Pattern.compile("\\{\\{(\\w+)\\}\\}");

    private MacroProcessor() {
    }

    public static void process(List<String> statements) {
        final String now = Long.toString(System.currentTimeMillis());
        for (int i = 0; i < statements.size(); i++) {
            final Matcher matcher = MACRO.matcher(statements.get(i));
            final StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                if (!"NOW".equals(matcher.group(1))) {
                    throw new IllegalArgumentException("unknown macro " + matcher.group());
                }
                matcher.appendReplacement(sb, now);
            }
            matcher.appendTail(sb);
            statements.set(i, sb.toString());
        }
    }
}
