/*
 * Shows summary rows of item groups under date headers, with one row per Group whose quantity,
 * unit and value texts are filled according to the item type. The chosen time span decides how
 * SummaryGroupKeyAdapter formats each group's date into a header key. For weekly spans the header
 * holder parses that key back into a date to print the week number and day range. timeSpan and
 * dateFormat are shared state read by both the key adapter and the header holder, so setTimeSpan
 * sets them together.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ItemSummaryListAdapter extends SimpleRecyclerViewAdapter<Group, String> {
    /**
     * Receives the Group of a tapped summary row.
     */
    public interface ActionListener {
        void onClick(Group group);
    }

    private final ItemManager itemManager;
    private ItemFilter.GroupTimeSpan timeSpan;
    private Format dateFormat;

    /**
     * The constructor ends by selecting DAILY, so timeSpan and dateFormat are set before any row
     * or header is bound.
     */
    public ItemSummaryListAdapter(Context context, ItemManager itemManager) {
        super(context, null, null, ItemViewHolder.class);
        this.itemManager = itemManager;

        setGroupViewHolder(new SummaryGroupKeyAdapter(context), ItemGroupViewHolder.class);

        setTimeSpan(ItemFilter.GroupTimeSpan.DAILY);
    }

    public ItemFilter.GroupTimeSpan getTimeSpan() {
        return timeSpan;
    }

    /**
     * Each span gets its own header format. DAILY and any other unlisted value fall to the default
     * long date format, MONTHLY gives the month name and year, and YEARLY the year alone.
     */
    public void setTimeSpan(ItemFilter.GroupTimeSpan timeSpan) {
        this.timeSpan = timeSpan;

        switch (timeSpan) {
            default:
                dateFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
                break;
            case WEEKLY:
                // This pattern must parse back what it formats: the weekly header turns the key
                // into a date again by parsing it with it. The key is the week's first day, as a
                // week number without its week-based year would parse back into another year.
                dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                break;
            case MONTHLY:
                dateFormat = new SimpleDateFormat("MMMM y", Locale.getDefault());
                break;
            case YEARLY:
                dateFormat = new SimpleDateFormat("y", Locale.getDefault());
                break;
        }
    }

    public void setActionListener(ActionListener listener) {
        // The listener is registered for ItemViewHolder only, so header rows get none.
        setViewHolderListener(ItemViewHolder.class, listener);
    }

    @InjectContent(R.layout.item_summary_row)
    public class ItemViewHolder extends ButterKnifeViewHolder<Group, ActionListener> {
        @BindView(R.id.unit_text)
        TextView unitText;

        @BindView(R.id.quantity_text)
        TextView quantityText;

        @BindView(R.id.value_text)
        TextView valueText;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Reads the group's named extras: currency, quantity, unit code and name, item type id,
         * value and zone. The unit is resolved through ItemManager and supplies the converter used
         * for non-currency quantities.
         */
        @Override
        public void bind(Group group, int position) {
            String currencyCode = (String)group.getNamedExtra("currency");
            CurrencyAmountConverter currencyConverter = new CurrencyAmountConverter(true, Convert.currencyFromCode(currencyCode));

            Long quantity = (Long)group.getNamedExtra("quantity");
            String unitCode = (String)group.getNamedExtra("unitCode");
            String unitName = (String)group.getNamedExtra("unitName");
            Unit unit = itemManager.getUnit(unitCode, unitName);

            Long type = (Long)group.getNamedExtra("type");
            Long value = (Long)group.getNamedExtra("value");
            String zone = (String)group.getNamedExtra("zone");

            Converter unitConverter = itemManager.getUnitConverter(unit);

            // ACTIVITY rows show the amount with its currency code only when value is nonzero, and
            // show the quantity in the unit's format, with a null quantity shown as 0.
            if (type == ch.abacus.android.abaclik2.data.Item.Type.ACTIVITY.id) {
                quantityText.setText(value != null && value != 0
                        ? currencyCode + " " + currencyConverter.convertBack(value, null)
                        : null);
                unitText.setText(unit.getLabel());
                valueText.setText((CharSequence) unitConverter.convertBack(quantity != null ? quantity : 0, null));
            } else if (type == ch.abacus.android.abaclik2.data.Item.Type.DEEPBOX.id) {
                quantityText.setText(null);
                unitText.setText(itemView.getContext().getResources().getQuantityString(R.plurals.number_of_documents, (int)group.getCount(), group.getCount()));
                valueText.setText(null);
            } else if (type == ch.abacus.android.abaclik2.data.Item.Type.EXPENSE.id) {
                quantityText.setText(itemView.getContext().getResources().getQuantityString(R.plurals.number_of_expenses, (int)group.getCount(), group.getCount()));
                if (unit.getType() == Unit.Type.CURRENCY) {
                    unitText.setText(currencyCode);
                    valueText.setText(currencyConverter.convertBack(value, null));
                } else {
                    unitText.setText(unit.getLabel());
                    valueText.setText((CharSequence) unitConverter.convertBack(quantity != null ? quantity : 0, null));
                }
            } else if (type == ch.abacus.android.abaclik2.data.Item.Type.IN_OUT.id) {
                quantityText.setText(null);
                unitText.setText(zone);
                valueText.setText(Convert.DURATION_CONVERTER_HH_MM.convertBack(quantity, null));
            }

            // Texts left null or empty collapse with GONE so the row shows no blank gap. For
            // example, a DEEPBOX row hides both the quantity and the value text.
            quantityText.setVisibility(quantityText.length() > 0 ? View.VISIBLE : View.GONE);
            valueText.setVisibility(valueText.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @OnClick(R.id.row)
        public void onClick() { if (getListener() != null) getListener().onClick(getItem()); }
    }

    @InjectContent(R.layout.item_summary_row_header)
    public class ItemGroupViewHolder extends ButterKnifeViewHolder<String, Void> {
        @BindView(R.id.label_text)
        TextView headerText;

        @BindView(R.id.details_text)
        TextView detailsText;

        public ItemGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * For spans other than WEEKLY, the key is shown unchanged and the details line stays
         * empty.
         */
        @Override
        public void bind(String data, int position) {
            String details = null;

            switch (timeSpan) {
                case WEEKLY: {
                    Date date;
                    try {
                        // A key that does not parse with the weekly pattern is rethrown as
                        // IllegalStateException.
                        date = (Date) dateFormat.parseObject(data);
                    } catch (ParseException ex) {
                        throw new IllegalStateException(ex);
                    }
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(date);
                    // The parsed day is moved to the first day of the week for the default locale
                    // and set to midnight, so the range covers whole days.
                    startCal.set(Calendar.DAY_OF_WEEK, startCal.getFirstDayOfWeek());
                    CalendarUtils.setMidnight(startCal);

                    Calendar midWeek = (Calendar) startCal.clone();
                    Calendar endCal = (Calendar) startCal.clone();
                    // The end is one week later minus one millisecond, which is the last instant
                    // of the same week, so its day of month is the week's last day.
                    endCal.add(Calendar.WEEK_OF_YEAR, 1);
                    endCal.add(Calendar.MILLISECOND, -1);

                    int startMonth = midWeek.get(Calendar.MONTH);
                    int startYear = midWeek.get(Calendar.YEAR);
                    int endMonth = endCal.get(Calendar.MONTH);
                    int endYear = endCal.get(Calendar.YEAR);

                    data = ItemSummaryListAdapter.this.getContext().getString(R.string.header_week, String.valueOf(midWeek.get(Calendar.WEEK_OF_YEAR)));

                    // A week within one month shows a day range with the month and year, for
                    // example a week from the 3rd to the 9th. A week from the 29th to the 4th
                    // crosses months and shows two medium-format dates instead.
                    if (startYear == endYear && startMonth == endMonth) {
                        details = ItemSummaryListAdapter.this.getContext().getString(
                                R.string.header_details_week,
                                String.valueOf(startCal.get(Calendar.DAY_OF_MONTH)),
                                String.valueOf(endCal.get(Calendar.DAY_OF_MONTH)),
                                midWeek.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                                Integer.toString(startYear));
                    } else {
                        java.text.DateFormat format = android.text.format.DateFormat.getMediumDateFormat(ItemSummaryListAdapter.this.getContext());
                        details = ItemSummaryListAdapter.this.getContext().getString(
                                R.string.header_details_week_intersecting,
                                format.format(startCal.getTime()),
                                format.format(endCal.getTime()));
                    }
                    break;
                }
            }

            detailsText.setText(details);
            headerText.setText(data);
        }
    }

    private class SummaryGroupKeyAdapter implements GroupedList.GroupKeyAdapter<String, Group> {
        private final Context context;

        public SummaryGroupKeyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public String getGroupKey(Group item, int position, String previousKey) {
            Object dateValue = item.getNamedExtra("date");
            return dateValue == null ? context.getResources().getString(R.string.value_unassigned) : dateFormat.format(dateValue);
        }
    }
}
