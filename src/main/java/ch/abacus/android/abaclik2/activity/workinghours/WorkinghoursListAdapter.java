/*
 * Shows working-hours slots one per row, with start and end as HH:MM and seven weekday cells.
 * Every change is written at once to the static ManageWorkinghours store. A weekday tap rebinds
 * only its own row. A time edit or a delete reloads the whole list from the store through
 * refreshList, which also switches the empty-list hint. The account id and app config are only
 * passed on to the time-wheel helper.
 */
package ch.abacus.android.abaclik2.activity.workinghours;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.databinding.WorkinghoursRowBinding;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The working-hours slots of an account. A tap on a slot edits its times with the time wheel, a tap
 * on a weekday toggles it, and the slider's delete button removes the slot. Changes stay in
 * {@link ManageWorkinghours} until the activity saves them.
 */
public class WorkinghoursListAdapter extends SimpleRecyclerViewAdapter<WorkingHours, Void> {

    /**
     * Compares slots by id alone, so two slots with identical times are still told apart.
     */
    private static final Comparator<WorkingHours> ID_COMPARATOR = (a, b) -> Long.compare(a.getId(), b.getId());

    private final AppConfigUtils appConfigUtils;
    private final long accountId;
    /**
     * Shown with a no-data text when a reload leaves no slots, and hidden otherwise.
     */
    private final TextView hintText;

    public WorkinghoursListAdapter(Context context, AppConfigUtils appConfigUtils, long accountId, TextView hintText) {
        super(context, ID_COMPARATOR, null, WorkingHoursViewHolder.class);
        this.appConfigUtils = appConfigUtils;
        this.accountId = accountId;
        this.hintText = hintText;
    }

    public void setData(List<WorkingHours> workingHours) {
        // setDataByRef keeps the list it is given, so a copy is passed and the caller's list
        // cannot change the adapter's rows.
        setDataByRef(new ArrayList<>(workingHours));
    }

    /**
     * The store is read again rather than patching rows, so the shown list always matches
     * ManageWorkinghours after a delete or a time change.
     */
    private void refreshList() {
        List<WorkingHours> workingHours = ManageWorkinghours.getWorkingHours();
        setData(workingHours);
        notifyDataSetChanged();
        if (workingHours.isEmpty()) {
            hintText.setText(R.string.app_no_data);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    private static String formatMinutes(int minutes) {
        // Minutes since midnight as HH:MM. For example, 510 gives 510/60 = 8 and 510%60 = 30, so
        // "08:30". A value of 1440 or more prints an hour past 23.
        return String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60);
    }

    @InjectContent(R.layout.workinghours_row)
    public class WorkingHoursViewHolder extends InjectedViewHolder<WorkingHours, Void> {
        private final WorkinghoursRowBinding binding;
        /**
         * EnumMap iterates in Weekday order, Sunday first, whatever order the cells are put in.
         */
        private final Map<WorkingHours.Weekday, TextView> cells = new EnumMap<>(WorkingHours.Weekday.class);

        public WorkingHoursViewHolder(View itemView) {
            super(itemView);
            binding = WorkinghoursRowBinding.bind(itemView);
            cells.put(WorkingHours.Weekday.Sunday, binding.cellSun);
            cells.put(WorkingHours.Weekday.Monday, binding.cellMon);
            cells.put(WorkingHours.Weekday.Tuesday, binding.cellTue);
            cells.put(WorkingHours.Weekday.Wednesday, binding.cellWed);
            cells.put(WorkingHours.Weekday.Thursday, binding.cellThu);
            cells.put(WorkingHours.Weekday.Friday, binding.cellFri);
            cells.put(WorkingHours.Weekday.Saturday, binding.cellSat);

            for (Map.Entry<WorkingHours.Weekday, TextView> cell : cells.entrySet()) {
                // Each lambda captures its own entry and so knows its weekday. The flipped day is
                // stored at once, and only this row is rebound.
                cell.getValue().setOnClickListener(v -> {
                    WorkingHours item = getItem();
                    item.setWorkDay(cell.getKey(), !item.isWorkDay(cell.getKey()));
                    ManageWorkinghours.updateWorkingHours(item);
                    bind(item, getAdapterPosition());
                });
            }
            binding.slider.setOnClickListener(v -> editTimes());
            // The slot leaves the store before the list reloads; without refreshList the deleted
            // row would remain on screen.
            binding.buttonDelete.setOnClickListener(v -> {
                ManageWorkinghours.deleteWorkingHours(getItem());
                binding.slider.close();
                refreshList();
            });
        }

        private void editTimes() {
            final WorkingHours item = getItem();
            // Collects the slot's working days so the store can work out, for those days and this
            // slot, the bounds the new times must stay within.
            ArrayList<WorkingHours.Weekday> days = new ArrayList<>();
            for (WorkingHours.Weekday day : WorkingHours.Weekday.values()) {
                if (item.isWorkDay(day)) days.add(day);
            }
            WorkingHoursSpinnerHelper helper = new WorkingHoursSpinnerHelper(getContext(), appConfigUtils, accountId);
            helper.setBounds(ManageWorkinghours.getBoundries(days, item));
            // Both new times are set, stored and then shown through a full reload from the store.
            helper.setOnWorkingHoursSpinnerEditListener((startMinutes, endMinutes) -> {
                item.setStartTime(startMinutes);
                item.setEndTime(endMinutes);
                ManageWorkinghours.updateWorkingHours(item);
                refreshList();
            });
            // The wheel opens at the slot's current times.
            helper.launch(item.getStartTime(), item.getEndTime());
        }

        @Override
        public void bind(WorkingHours item, int position) {
            binding.txtStart.setText(formatMinutes(item.getStartTime()));
            binding.txtEnd.setText(formatMinutes(item.getEndTime()));
            for (Map.Entry<WorkingHours.Weekday, TextView> cell : cells.entrySet()) {
                // Days off are dimmed.
                cell.getValue().setAlpha(item.isWorkDay(cell.getKey()) ? 1F : 0.3F);
            }
        }
    }
}
