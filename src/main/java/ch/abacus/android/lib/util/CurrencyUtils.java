package ch.abacus.android.lib.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Currency helpers.
 */
public final class CurrencyUtils {

	private CurrencyUtils() {
	}

	/**
	 * @return the currency of the locale's country
	 * @throws IllegalArgumentException if the locale has no supported country
	 */
	public static Currency getCurrencyInstance(Locale locale) {
		return Currency.getInstance(locale);
	}

	/**
	 * @return all available currencies, ordered by currency code
	 */
	public static List<Currency> getAvailableCurrencies() {
		final List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
		Collections.sort(currencies, Comparator.comparing(Currency::getCurrencyCode));
		return currencies;
	}
}
