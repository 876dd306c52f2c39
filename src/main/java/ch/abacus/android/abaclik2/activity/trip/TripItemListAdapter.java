/*
 * Lists a trip's expenses under one header per calendar day. The constructor turns each item's
 * date into a midnight key, so all items of a day fall under one DayViewHolder. Items of type
 * TRIP_DAY_SEPARATOR get their own empty row type, and all others get ItemViewHolder. Headers look
 * up the trip's TripDay for their date to show its lunch tariff and the four deductions, and they
 * forward taps to the GroupListener. Expense rows forward slider actions to the ItemListener. The
 * adapter also keeps which item is drawn as activated.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.databinding.TripItemRowBinding;
import ch.abacus.android.abaclik2.databinding.TripItemRowHeaderBinding;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.util.ItemUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.CalendarUtils;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * The expenses of a trip by day. A day's header shows its tariff and the meal and lodging
 * deductions (toggled by tapping them) and slides open to add an expense or change the tariff.
 */
public class TripItemListAdapter extends SimpleRecyclerViewAdapter<Item, Date> {

    /**
     * A collapsed day is to be expanded.
     */
    public interface ExpandListener {
        void onExpand(Date date);
    }

    /**
     * Actions on a day.
     */
    public interface GroupListener {
        boolean isEditable();

        void onAdd(Date date);

        void onAddBreakfast(Date date);

        void onAddLunch(Date date);

        void onAddDinner(Date date);

        void onAddLodging(Date date);

        void onEdit(Date date);

        void onToggleBreakfast(Date date, boolean enabled);

        void onToggleLunch(Date date, boolean enabled);

        void onToggleDinner(Date date, boolean enabled);

        void onToggleLodging(Date date, boolean enabled);
    }

    /**
     * Actions on an expense.
     */
    public interface ItemListener {
        boolean isDeleteable(Item item);

        boolean isEditable(Item item);

        void onClick(View view, Item item);

        void onDelete(Item item);

        void onEdit(View view, Item item);

        void onMail(Item item);
    }

    /**
     * May be null; findDay then finds nothing, so headers hide the tariff and draw every deduction
     * faint.
     */
    private final Trip trip;
    private final ItemManager itemManager;
    private final ExpandListener expandListener;
    private final GroupListener groupListener;
    private final ItemListener itemListener;
    /**
     * Id of the row drawn as activated; it is only changed through setActivatedItemId, which
     * redraws the list.
     */
    private Long activatedItemId;

    public TripItemListAdapter(Context context, Trip trip, ItemManager itemManager, ExpandListener expandListener,
                               GroupListener groupListener, ItemListener itemListener) {
        // Rows of view type 0, the default, use ItemViewHolder.
        super(context, Item.ID_COMPARATOR, null, ItemViewHolder.class);
        this.trip = trip;
        this.itemManager = itemManager;
        this.expandListener = expandListener;
        this.groupListener = groupListener;
        this.itemListener = itemListener;
        // The group key is the item's date set to midnight in the TripDateUtils calendar. For
        // example, items at 08:15 and 17:40 on the same day both get that day's 00:00 and share
        // one header. previousKey is not used.
        setGroupViewHolder((item, position, previousKey) -> {
            Calendar calendar = TripDateUtils.getCalendar();
            calendar.setTime(item.getDate());
            CalendarUtils.setMidnight(calendar);
            return calendar.getTime();
        }, DayViewHolder.class);
        // View type 1 is what getElementViewType returns for day separators.
        setElementViewHolder(1, SeparatorViewHolder.class);
    }

    @Override
    protected int getElementViewType(Item item) {
        return item.getTypeEnum() == Item.Type.TRIP_DAY_SEPARATOR ? 1 : 0;
    }

    public Long getActivatedItemId() {
        return activatedItemId;
    }

    /**
     * Both the previously and the newly activated rows change look, so every row is rebound.
     */
    public void setActivatedItemId(Long activatedItemId) {
        this.activatedItemId = activatedItemId;
        notifyDataSetChanged();
    }

    /**
     * Scans the trip's days in order and returns the first with a date on the same calendar day.
     * Days without a date are skipped, and null comes back when there is no trip or no such day.
     */
    private TripDay findDay(Date date) {
        if (trip != null) {
            for (TripDay day : trip.getTripDays()) {
                if (day.getDate() != null && isSameDay(day.getDate(), date)) {
                    return day;
                }
            }
        }
        return null;
    }

    /**
     * Compares year and day of year only, so time of day is ignored. For example, 1 March 00:00
     * and 1 March 23:59 match. Both calendars come from TripDateUtils.getCalendar, the same source
     * as the group key, so the day boundary agrees with the grouping.
     */
    private static boolean isSameDay(Date a, Date b) {
        Calendar ca = TripDateUtils.getCalendar();
        ca.setTime(a);
        Calendar cb = TripDateUtils.getCalendar();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    @InjectContent(R.layout.trip_item_row_header)
    public class DayViewHolder extends InjectedViewHolder<Date, Void> {
        private final TripItemRowHeaderBinding binding;

        public DayViewHolder(View itemView) {
            super(itemView);
            binding = TripItemRowHeaderBinding.bind(itemView);
            // Tapping the header body asks for the day to be expanded. The add and edit buttons
            // close the slider before calling the listener, so the row does not stay open.
            binding.slider.setOnClickListener(v -> expandListener.onExpand(getItem()));
            binding.sliderButtonAdd.setOnClickListener(v -> {
                binding.slider.close();
                groupListener.onAdd(getItem());
            });
            binding.sliderButtonEdit.setOnClickListener(v -> {
                binding.slider.close();
                groupListener.onEdit(getItem());
            });
            // A tap flips the allowance: a deducted one is granted again, a granted one deducted.
            binding.tripButtonBreakfast.setOnClickListener(v -> {
                TripDay day = findDay(getItem());
                // A missing TripDay counts as no deduction, so false is passed.
                groupListener.onToggleBreakfast(getItem(), day != null && day.getBreakfastDeduction());
            });
            binding.tripButtonLunch.setOnClickListener(v -> {
                TripDay day = findDay(getItem());
                groupListener.onToggleLunch(getItem(), day != null && day.getLunchDeduction());
            });
            binding.tripButtonDinner.setOnClickListener(v -> {
                TripDay day = findDay(getItem());
                groupListener.onToggleDinner(getItem(), day != null && day.getDinnerDeduction());
            });
            binding.tripButtonLodging.setOnClickListener(v -> {
                TripDay day = findDay(getItem());
                groupListener.onToggleLodging(getItem(), day != null && day.getLodgingDeduction());
            });
        }

        @Override
        public void bind(Date date, int position) {
            // Holders are reused for other days, so the slider is reset before new content is
            // shown.
            binding.slider.reset();
            binding.day1.setText(TripDateUtils.getDateFormat("EEEE").format(date));
            // The medium date is formatted in the server time zone, so the day shown follows the
            // same zone TripDateUtils uses elsewhere.
            DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            dayFormat.setTimeZone(TripDateUtils.getServerTimeZone());
            binding.day2.setText(dayFormat.format(date));
            TripDay day = findDay(date);
            // Read on every bind. When it is false, add and edit are removed from the slider and
            // all four deduction buttons are disabled, while their alpha still shows the state.
            boolean editable = groupListener.isEditable();
            binding.slider.toggleChild(binding.sliderButtonAdd, editable);
            binding.slider.toggleChild(binding.sliderButtonEdit, editable);
            // The tariff line is hidden when the day or its lunch tariff is missing. The text is
            // set to null as well, so a recycled header shows no old label.
            binding.tariffLayout.setVisibility(day != null && day.getLunchTariff() != null ? View.VISIBLE : View.GONE);
            binding.tariff.setText(day != null && day.getLunchTariff() != null ? day.getLunchTariff().getLabel() : null);
            // A deduction that applies is shown strong, the others faint.
            binding.tripButtonBreakfast.setAlpha(day != null && day.getBreakfastDeduction() ? 1F : 0.4F);
            binding.tripButtonLunch.setAlpha(day != null && day.getLunchDeduction() ? 1F : 0.4F);
            binding.tripButtonDinner.setAlpha(day != null && day.getDinnerDeduction() ? 1F : 0.4F);
            binding.tripButtonLodging.setAlpha(day != null && day.getLodgingDeduction() ? 1F : 0.4F);
            for (View button : new View[]{binding.tripButtonBreakfast, binding.tripButtonLunch, binding.tripButtonDinner, binding.tripButtonLodging}) {
                button.setEnabled(editable);
            }
        }
    }

    /**
     * A day's separator: an empty row that keeps the day's header when it has no expenses.
     */
    @InjectContent(R.layout.trip_day_separator)
    public class SeparatorViewHolder extends InjectedViewHolder<Item, Void> {
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The separator layout is static, so there is nothing to bind.
         */
        @Override
        public void bind(Item item, int position) {
        }
    }

    @InjectContent(R.layout.trip_item_row)
    public class ItemViewHolder extends InjectedViewHolder<Item, Void> {
        private final TripItemRowBinding binding;

        public ItemViewHolder(View itemView) {
            super(itemView);
            binding = TripItemRowBinding.bind(itemView);
            // A tap on the row body reaches onClick with the whole row view. Edit, mail and delete
            // close the slider first and then call the listener.
            binding.slider.setOnClickListener(v -> itemListener.onClick(itemView, getItem()));
            binding.sliderButtonEdit.setOnClickListener(v -> {
                binding.slider.close();
                itemListener.onEdit(itemView, getItem());
            });
            binding.sliderButtonMail.setOnClickListener(v -> {
                binding.slider.close();
                itemListener.onMail(getItem());
            });
            binding.sliderButtonDelete.setOnClickListener(v -> {
                binding.slider.close();
                itemListener.onDelete(getItem());
            });
        }

        @Override
        public void bind(Item item, int position) {
            binding.slider.reset();
            // Drawn activated when the item's id equals activatedItemId.
            itemView.setActivated(Objects.equals(item.getId(), activatedItemId));
            Context context = itemView.getContext();
            binding.itemLabel1.setText(ItemUtils.makeLabel1(item, false, context));
            binding.itemLabel2.setText(ItemUtils.makeLabel2(item, context));
            binding.itemLabel3.setText(ItemUtils.makeLabel3(item, false, context));
            // Label rows 1 and 3 collapse when their text is empty; row 2 is always shown.
            binding.itemRow1.setVisibility(binding.itemLabel1.length() > 0 ? View.VISIBLE : View.GONE);
            binding.itemRow3.setVisibility(binding.itemLabel3.length() > 0 ? View.VISIBLE : View.GONE);
            // Quantity and unit strings come from the item manager filling a fresh ItemValues for
            // this item.
            ItemValues values = new ItemValues();
            itemManager.readItemValues(values, item);
            binding.value.setText(values.quantityStr);
            binding.unit.setText(values.unitStr);
            String validation = item.getValidationError();
            // The marker shows only for a non-null, non-empty error that is not "[]", so an empty
            // list stored as text counts as no error.
            binding.validationMessage.setVisibility(validation != null && !validation.isEmpty() && !"[]".equals(validation) ? View.VISIBLE : View.GONE);
            // This list never shows a synchronization message.
            binding.synchronizationMessage.setVisibility(View.GONE);
            // Whether the edit and delete buttons are offered is decided per item by the listener
            // on each bind.
            binding.slider.toggleChild(binding.sliderButtonEdit, itemListener.isEditable(item));
            binding.slider.toggleChild(binding.sliderButtonDelete, itemListener.isDeleteable(item));
        }
    }
}
