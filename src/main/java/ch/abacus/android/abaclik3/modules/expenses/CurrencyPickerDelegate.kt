/*
 * Feeds a currency lookup list split into a last-used section and an everything-else section. Each
 * section gets a localized divider only when it has matches. The init block reads the last-used
 * codes from AbaRecent storage and builds the full sorted list once. itemSelected records the
 * picked code as recent and notifies the listener, but it does not rebuild these cached lists.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.content.Context
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.libs.ui.AbaRecent
import ch.abacus.android.abaclik3.libs.ui.ItemType
import ch.abacus.android.abaclik3.libs.ui.LookupDataDelegate
import ch.abacus.android.abaclik3.libs.ui.LookupListItemModel
import ch.abacus.android.abaclik3.libs.ui.LookupListener
import java.util.Currency

class CurrencyPickerDelegate(private val listener: CurrencyPickerListener, override val initialSelection: Long, context: Context) : LookupDataDelegate, LookupListener {

	private val recent = AbaRecent(context, PREF_NAME, null)

	private val lastUsedCurrencies: MutableList<Currency>
	private val allCurrencies: MutableList<Currency>

	private val lastUsedDivider: String
	private val otherDivider: String

	init {
		lastUsedDivider = context.getString(R.string.app_last_used)
		otherDivider = context.getString(R.string.app_other)
		lastUsedCurrencies = getLastUsedCurrencies()
		allCurrencies = prepareData()
	}

	private fun getLastUsedCurrencies(): MutableList<Currency> {
		// When nothing is stored yet, CHF, EUR and USD are written as defaults and used.
		// Currency.getInstance throws for any stored code it does not know.
		val currencyCode = recent.stringRecent ?: run {
			recent.initRecent(INITIAL_RECENT)
			INITIAL_RECENT
		}
		return currencyCode.map {
			Currency.getInstance(it)
		}.toMutableList()
	}

	/**
	 * Recent currencies come first, followed by the main ones that are not recent, then the rest
	 * sorted by display name. Example: with recent GBP, JPY, CHF, the list starts GBP, JPY, CHF,
	 * EUR, USD.
	 */
	private fun prepareData(): MutableList<Currency> {
		val list = Currency.getAvailableCurrencies().toMutableList()
		list.sortBy { it.displayName }
		list.removeAll(lastUsedCurrencies)
		list.removeAll(MAIN_CURRENCIES)
		list.addAll(0, lastUsedCurrencies)
		// main currencies that were not recently used follow from position 3 on
		var i = 3
		for (currency in MAIN_CURRENCIES) {
			if (!lastUsedCurrencies.contains(currency)) {
				list.add(i, currency)
				i++
			}
		}
		return list
	}

	private fun refreshModel(newFilterText: String): List<LookupListItemModel> {
		val list = mutableListOf<LookupListItemModel>()
		list.addAll(
				lastUsedCurrencies.filter { filterCurrency(newFilterText, it) }.map {
					createModelFromCurrency(it)
				}
		)
		if (list.isNotEmpty()) {
			list.add(0, LookupListItemModel(ItemType.DIVIDER, lastUsedDivider))
		}
		// allCurrencies already begins with the recent ones, so they are subtracted here to keep
		// them out of the second section.
		val otherItems = allCurrencies.minus(lastUsedCurrencies).filter {
			filterCurrency(newFilterText, it)
		}.map {
			createModelFromCurrency(it)
		}
		if (otherItems.isNotEmpty()) {
			list.add(LookupListItemModel(ItemType.DIVIDER, otherDivider))
		}
		list.addAll(otherItems)
		return list
	}

	private fun filterCurrency(newFilterText: String, it: Currency) =
			it.currencyCode.contains(newFilterText, true) ||
			it.displayName.contains(newFilterText, true)

	private fun createModelFromCurrency(it: Currency) =
			LookupListItemModel(ItemType.NORMAL, it.displayName, it.currencyCode, it.currencyCode.hashCode().toLong(), it)

	override fun filterWith(newFilterText: String): List<LookupListItemModel> {
		return refreshModel(newFilterText)
	}

	override fun itemSelected(i: Int, itemModel: LookupListItemModel) {
		val item = itemModel.payload as Currency?
		item?.let {
			recent.setRecent(it.currencyCode)
			listener.currencyPicked(it)
		}
	}

	interface CurrencyPickerListener {
		fun currencyPicked(currency: Currency)
	}

	companion object {
		private val MAIN_CURRENCIES = listOf(
				Currency.getInstance("CHF"),
				Currency.getInstance("EUR"),
				Currency.getInstance("USD")
		)
		private val INITIAL_RECENT = arrayOf("CHF", "EUR", "USD")
		private const val PREF_NAME = "LastUsedCurrencies"
	}

}
