package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;
import android.text.Spanned;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Converts between text and a number kept as an integer with a fixed count of implied decimal
 * places (the scale): with scale 2, 12.5 is kept as 1250.
 */
public abstract class FixedPointConverter<A, B> implements Converter<A, B> {
    protected final int scale;

    protected FixedPointConverter(int scale) {
        this.scale = scale;
    }

    /**
     * The count of implied decimal places of the kept value.
     */
    public int getScale() {
        return scale;
    }

    /**
     * The time unit one whole kept unit stands for, or null for plain numbers.
     */
    public TimeUnit getTimeUnit() {
        return null;
    }

    @Override
    public ConverterType getType() {
        return ConverterType.TEXT;
    }

    protected static char decimalSeparator() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    /**
     * Parses a decimal number written with '.' or ',' as decimal separator and optional grouping
     * (spaces, apostrophes, or the other separator before the decimal one). Returns null and adds
     * an error when the text is no number.
     */
    protected static BigDecimal parseDecimal(String text, Set<ValidationError> store) {
        String s = text.replaceAll("[\\s'\u2019\u00a0]", "");
        final int dot = s.lastIndexOf('.');
        final int comma = s.lastIndexOf(',');
        final int separator = Math.max(dot, comma);
        if (separator >= 0) {
            s = s.substring(0, separator).replaceAll("[.,]", "") + "." + s.substring(separator + 1);
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            addError(store, "Not a number: " + text);
            return null;
        }
    }

    protected static String formatDecimal(BigDecimal value, int fractionDigits) {
        final DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(value);
    }

    protected static void addError(Set<ValidationError> store, String message) {
        if (store != null) {
            store.add(new ValidationError(null, ValidationError.Severity.ERROR, message));
        }
    }

    /**
     * Lets through only what a number may hold: digits, separators and, when allowed, a sign.
     */
    protected static InputFilter numberFilter(final boolean signed, final String extra) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                final StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    final char c = source.charAt(i);
                    if (Character.isDigit(c) || c == '.' || c == ',' || c == '\'' || c == ' '
                            || (signed && c == '-') || extra.indexOf(c) >= 0) {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept;
            }
        };
    }
}
