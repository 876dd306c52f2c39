package ch.abacus.android.abaclik2.activity.item;

import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;

/**
 * The display texts of an item as {@link ItemManager#readItemValues} fills them: quantity, unit,
 * time range, and the timer figures they are computed from.
 */
public class ItemValues {
    public CharSequence quantityStr;
    public CharSequence unitStr;
    public CharSequence rangeStr;
    public final CurrencyAmountConverter currencyFormatter = new CurrencyAmountConverter();
    public final ItemManager.TimerStats timerStats = new ItemManager.TimerStats();
}
