/*
 * Turns user text into a Long that holds the written number times 10^scale, and writes such a Long
 * back as text with fractionDigits decimals. Input is checked for emptiness, for its count of
 * decimals and against the bounds. On any failure an error goes to the store through addError and
 * the result is null. The bounds are in written units, not in scaled units.
 */
package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

/**
 * Converts text to a Long fixed-point value with the given scale. The text may have up to
 * fractionDigits decimals and is shown with exactly that many. The bounds apply to the written
 * number, e.g. 99999999 allows 99999999.99 with two fraction digits.
 */
public class LongFixedPointConverter extends FixedPointConverter<CharSequence, Long> {
    private final boolean nullable;
    /**
     * Bounds in written units, compared with the parsed number before it is scaled; null leaves
     * that side open.
     */
    private final Long minimum;
    private final Long maximum;
    private final int fractionDigits;

    /**
     * Quantities with two decimals, any value.
     */
    public LongFixedPointConverter() {
        // Nullable and unbounded, with scale 2 and two fraction digits: "1.5" becomes 150, and 150
        // is written back from BigDecimal 1.50.
        this(true, null, null, 2, 2);
    }

    public LongFixedPointConverter(boolean nullable, Long minimum, Long maximum, int scale, int fractionDigits) {
        super(scale);
        this.nullable = nullable;
        this.minimum = minimum;
        this.maximum = maximum;
        this.fractionDigits = fractionDigits;
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    @Override
    public Long convert(CharSequence value, Set<ValidationError> validationErrorStore) {
        // A null value and blank text both count as empty.
        final String text = value != null ? value.toString().trim() : "";
        if (text.isEmpty()) {
            if (!nullable) {
                addError(validationErrorStore, "A value is required");
            }
            return null;
        }
        final BigDecimal number = parseDecimal(text, validationErrorStore);
        if (number == null) {
            return null;
        }
        // Trailing zeros do not count: with two fraction digits, "1.500" strips to scale 1 and
        // passes, while "1.505" has scale 3 and is rejected.
        if (number.stripTrailingZeros().scale() > fractionDigits) {
            addError(validationErrorStore, "At most " + fractionDigits + " decimal places are allowed");
            return null;
        }
        // The minimum is compared with the whole number, but the maximum only with the integer
        // part truncated toward zero. So with maximum 99999999, "99999999.99" passes and
        // "100000000" fails; with minimum 0, "-0.01" fails.
        if ((minimum != null && number.compareTo(BigDecimal.valueOf(minimum)) < 0)
                || (maximum != null && number.setScale(0, RoundingMode.DOWN).compareTo(BigDecimal.valueOf(maximum)) > 0)) {
            addError(validationErrorStore, "The value must lie between "
                    + (minimum != null ? minimum : "-\u221e") + " and " + (maximum != null ? maximum : "\u221e"));
            return null;
        }
        // Moves the decimal point right by scale and takes the integer part: "12.34" with scale 2
        // becomes 1234.
        return number.movePointRight(scale).longValue();
    }

    @Override
    public CharSequence convertBack(Long value, Set<ValidationError> validationErrorStore) {
        if (value == null) {
            return null;
        }
        // BigDecimal.valueOf(1234, 2) is 12.34, which is then written with fractionDigits
        // decimals.
        return formatDecimal(BigDecimal.valueOf(value, scale), fractionDigits);
    }

    /**
     * Texts that stand for the same number compare as equal, so "1.5" and "1.50" are the same.
     */
    @Override
    public int compareA(CharSequence a, CharSequence b) {
        final Long x = convert(a, null);
        final Long y = convert(b, null);
        // Text that does not convert, empty or invalid, sorts before any number; two such texts
        // compare by their trimmed text.
        if (x == null || y == null) {
            return (x == null && y == null) ? (a == null ? "" : a.toString().trim()).compareTo(b == null ? "" : b.toString().trim()) : (x == null ? -1 : 1);
        }
        return x.compareTo(y);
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
        // The filter lets negative input through only when there is no minimum or the minimum is
        // below zero.
        return new InputFilter[]{numberFilter(minimum == null || minimum < 0, "")};
    }
}
