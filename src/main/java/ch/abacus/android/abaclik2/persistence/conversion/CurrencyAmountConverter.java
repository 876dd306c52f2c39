package ch.abacus.android.abaclik2.persistence.conversion;

import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Set;

/**
 * Converts money amounts (stored with {@link Convert#CURRENCY_AMOUNT_SCALE} decimals) to text and back;
 * the text shows as many decimals as the currency has (two when no currency is set).
 */
public class CurrencyAmountConverter extends LongFixedPointConverter {
    private Currency currency;

    public CurrencyAmountConverter() {
        this(true, null);
    }

    public CurrencyAmountConverter(boolean nullable, Currency currency) {
        this(nullable, currency, Convert.CURRENCY_AMOUNT_UNSCALED_MIN, null);
    }

    public CurrencyAmountConverter(boolean nullable, Currency currency, Long minimum, Long maximum) {
        super(nullable, minimum, maximum, Convert.CURRENCY_AMOUNT_SCALE, Convert.CURRENCY_AMOUNT_SCALE - 1);
        this.currency = currency;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    @Override
    public int getFractionDigits() {
        final int digits = currency != null ? currency.getDefaultFractionDigits() : -1;
        return digits >= 0 ? Math.min(digits, Convert.CURRENCY_AMOUNT_SCALE) : 2;
    }

    /**
     * An emptied amount reads as 0, the amount the forms start with: the readers of an expense (its upload, the sync
     * sheet) take its amount as set.
     */
    @Override
    public Long convert(CharSequence value, Set<ValidationError> validationErrorStore) {
        final Long amount = super.convert(value, validationErrorStore);
        return amount == null && (value == null || value.toString().trim().isEmpty()) ? Long.valueOf(0L) : amount;
    }

    @Override
    public CharSequence convertBack(Long value, Set<ValidationError> validationErrorStore) {
        if (value == null) {
            return null;
        }
        return formatDecimal(BigDecimal.valueOf(value, scale), getFractionDigits());
    }
}
