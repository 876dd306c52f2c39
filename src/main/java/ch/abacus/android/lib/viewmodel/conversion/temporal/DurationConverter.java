/*
 * Turns duration text into signed milliseconds and writes milliseconds back as text. The clock
 * formats read hours, minutes and seconds separated by colons. Text in DEC, or any text without a
 * colon, is read as a decimal number of hours or of the time unit. A leading minus applies to the
 * whole duration. Empty text gives null with no error; other failures add an error to the store
 * and give null.
 */
package ch.abacus.android.lib.viewmodel.conversion.temporal;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Converts text to a duration in milliseconds. HH_MM and HH_MM_SS read and write hours and
 * minutes (and seconds) as "1:30"; DEC reads and writes a decimal number of the time unit with
 * the given count of decimals, e.g. "1.50" hours. The value is always plain milliseconds (2 days
 * are 172800000, as the timer and the default quantities store them), so the fixed-point scale
 * that Convert.getScaledValue reads is 0; the decimals only shape the text.
 */
public class DurationConverter extends FixedPointConverter<CharSequence, Long> {

    public enum Format {
        HH_MM,
        HH_MM_SS,
        DEC
    }

    private final Format format;
    private final TimeUnit timeUnit;
    /**
     * Count of decimals that DEC writes; convert does not check it.
     */
    private final int decimals;

    public DurationConverter(Format format) {
        // Zero decimals, in hours. A DEC converter built this way reads "1.5" as 5400000 but
        // writes it back rounded half up to 2 whole hours.
        this(format, 0, TimeUnit.HOURS);
    }

    public DurationConverter(Format format, int decimals, TimeUnit timeUnit) {
        super(0);
        this.decimals = decimals;
        this.format = format;
        this.timeUnit = timeUnit;
    }

    public Format getFormat() {
        return format;
    }

    @Override
    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    @Override
    public Long convert(CharSequence value, Set<ValidationError> validationErrorStore) {
        String text = value != null ? value.toString().trim() : "";
        if (text.isEmpty()) {
            return null;
        }
        // The sign comes off first, so each part is parsed as a positive value and the sign is
        // applied to the total: "-1:30" gives -5400000.
        final boolean negative = text.startsWith("-");
        if (negative) {
            text = text.substring(1).trim();
        }
        final long millis;
        // In HH_MM and HH_MM_SS, text without a colon goes to the decimal branch and is read as
        // hours, so "1.5" is 5400000 there too.
        if (format != Format.DEC && text.indexOf(':') >= 0) {
            // The limit -1 keeps empty trailing parts, so "1:" splits into "1" and "" and gives
            // one hour. There are at least two parts because the text holds a colon.
            final String[] parts = text.split(":", -1);
            // HH_MM takes only hours and minutes, and HH_MM_SS adds seconds, so HH_MM rejects
            // "1:30:15".
            if (parts.length > (format == Format.HH_MM_SS ? 3 : 2)) {
                addError(validationErrorStore, "Not a duration: " + value);
                return null;
            }
            try {
                long hours = parts[0].isEmpty() ? 0 : Long.parseLong(parts[0]);
                long minutes = parts[1].isEmpty() ? 0 : Long.parseLong(parts[1]);
                long seconds = parts.length > 2 && !parts[2].isEmpty() ? Long.parseLong(parts[2]) : 0;
                // Hours have no upper bound. Minutes and seconds must lie between 0 and 59, so
                // "0:90" is rejected rather than read as 1:30. A minus inside a part parses as a
                // negative number and is caught here.
                if (hours < 0 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
                    addError(validationErrorStore, "Minutes and seconds must lie between 0 and 59");
                    return null;
                }
                // Example: "2:05:30" gives 7200000 + 300000 + 30000 = 7530000.
                millis = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
            } catch (NumberFormatException e) {
                addError(validationErrorStore, "Not a duration: " + value);
                return null;
            }
        } else {
            final BigDecimal number = parseDecimal(text, validationErrorStore);
            if (number == null) {
                return null;
            }
            final TimeUnit unit = format == Format.DEC ? timeUnit : TimeUnit.HOURS;
            // Rounds half up to whole milliseconds; with MINUTES, "0.0001" is 6 ms.
            millis = number.multiply(BigDecimal.valueOf(unit.toMillis(1))).setScale(0, RoundingMode.HALF_UP).longValue();
        }
        return negative ? -millis : millis;
    }

    @Override
    public CharSequence convertBack(Long value, Set<ValidationError> validationErrorStore) {
        if (value == null) {
            return null;
        }
        // The clock formats work on the absolute value and put the sign in front; DEC divides the
        // signed value directly.
        final String sign = value < 0 ? "-" : "";
        final long millis = Math.abs(value);
        switch (format) {
            case HH_MM: {
                // Rounds to the nearest minute, halves up. 5429999 ms gives (5429999 + 30000) /
                // 60000 = 90, written "1:30"; 5430000 gives 91, written "1:31".
                final long minutes = (millis + 30000) / 60000;
                return String.format(Locale.ROOT, "%s%d:%02d", sign, minutes / 60, minutes % 60);
            }
            case HH_MM_SS: {
                // Rounds to the nearest second the same way. Hours do not wrap at 24, so 90000000
                // ms is "25:00:00".
                final long seconds = (millis + 500) / 1000;
                return String.format(Locale.ROOT, "%s%d:%02d:%02d", sign, seconds / 3600, (seconds / 60) % 60, seconds % 60);
            }
            default:
                // DEC in HOURS with two decimals: 5400000 / 3600000 = 1.50, rounded half up to
                // that many places.
                return formatDecimal(BigDecimal.valueOf(value).divide(BigDecimal.valueOf(timeUnit.toMillis(1)), decimals, RoundingMode.HALF_UP), decimals);
        }
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        // Texts compare by the milliseconds they stand for, so "1:30" and "1.5" are equal; text
        // that does not convert sorts first.
        return compareB(convert(a, null), convert(b, null));
    }

    @Override
    public int compareB(Long a, Long b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    @Override
    public InputFilter[] getInputFilters() {
        // Negative input is always let through, and the colon is handed to the filter only for the
        // clock formats.
        return new InputFilter[]{numberFilter(true, format == Format.DEC ? "" : ":")};
    }
}
