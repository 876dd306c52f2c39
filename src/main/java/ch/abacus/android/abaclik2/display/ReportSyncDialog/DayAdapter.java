package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayDay;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Each public constructor sets one data source and leaves the other null. onBindViewHolder passes
 * displayManager to the child adapter when present and otherwise passes daoSession.
 */
public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /* Data */
    private final Context context;
    private final ArrayList<DisplayDay> days;
    private final DisplayManager displayManager;
    private final DaoSession daoSession;
    private final Boolean isNinjaAccount;
    private final Set<DisplayDay> collapsedDays = new HashSet<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_child;
        public ViewHolder(View view) {
            super(view);
            this.rv_child = view.findViewById(R.id.rec_periods);

        }
    }

    /**
     * Constructs a new {@linkplain DayAdapter}.
     * @param context The {@linkplain Context} this {@linkplain DayAdapter} is used in.
     * @param days The days to show to the user.
     * @param displayManager The {@linkplain DisplayManager} containing additional data.
     * @param isNinjaAccount Whether NINJA mode is active (different UI)
     */
    public DayAdapter(Context context, ArrayList<DisplayDay> days, DisplayManager displayManager, Boolean isNinjaAccount) {
        this(context, days, displayManager, null, isNinjaAccount);
    }

    /**
     * Constructs a new {@linkplain DayAdapter}.
     * @param context The {@linkplain Context} this {@linkplain DayAdapter} is used in.
     * @param days The days to show to the user.
     * @param daoSession The {@linkplain DaoSession} containing additional data.
     * @param isNinjaAccount Whether NINJA mode is active (different UI)
     */
    public DayAdapter(Context context, ArrayList<DisplayDay> days, DaoSession daoSession, Boolean isNinjaAccount) {
        this(context, days, null, daoSession, isNinjaAccount);
    }

    private DayAdapter(
            Context context,
            ArrayList<DisplayDay> days,
            DisplayManager displayManager,
            DaoSession daoSession,
            Boolean isNinjaAccount){
        this.context = context;
        this.days = days;
        this.displayManager = displayManager;
        this.daoSession = daoSession;
        this.isNinjaAccount = isNinjaAccount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_sync_day, parent, false);

        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DisplayDay currentDay = days.get(position);

        RecyclerView rvDialogItems = viewHolder.itemView.findViewById(R.id.rec_periods);
        View layout = viewHolder.itemView.findViewById(R.id.lay_header);
        ImageView imgDialogToggle = viewHolder.itemView.findViewById(R.id.img_dialog_toggle);

        TextView txtDayHeader = viewHolder.itemView.findViewById(R.id.txt_dayHeader);
        TextView txtDayTime = viewHolder.itemView.findViewById(R.id.txt_dayTime);

        // Uses the device locale's long date format.
        txtDayHeader.setText(DateFormat.getLongDateFormat(context).format(currentDay.getDate()));

        // INVISIBLE rather than GONE, so the time column still takes up its layout space.
        txtDayTime.setVisibility(View.INVISIBLE);

        // A recycled holder may still show another day's collapsed state, so the day's own is set.
        imgDialogToggle.setScaleY(collapsedDays.contains(currentDay) ? -1 : 1);
        rvDialogItems.setVisibility(collapsedDays.contains(currentDay) ? View.GONE : View.VISIBLE);

        // Tapping the header toggles the period list. Flipping the arrow with scaleY -1 marks the
        // collapsed state.
        layout.setOnClickListener((android.view.View view) -> {
            if(rvDialogItems.getVisibility() == View.GONE){
                collapsedDays.remove(currentDay);
                imgDialogToggle.setScaleY(1);
                rvDialogItems.setVisibility(View.VISIBLE);
            }else {
                collapsedDays.add(currentDay);
                imgDialogToggle.setScaleY(-1);
                rvDialogItems.setVisibility(View.GONE);
            }});

        // Every bind creates a new layout manager and PeriodAdapter, so the child rows are rebuilt
        // from the day's current periods.
        viewHolder.rv_child.setLayoutManager(new NestedRecyclerLinearLayoutManager(context));
        PeriodAdapter periodAdapter;
        if(displayManager != null){
            periodAdapter = new PeriodAdapter(context, currentDay.getPeriodsAsList(), displayManager, isNinjaAccount);
        }else{
            periodAdapter = new PeriodAdapter(context, currentDay.getPeriodsAsList(), daoSession, isNinjaAccount);
        }
        viewHolder.rv_child.setAdapter(periodAdapter);

    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Sets the selection state of all periods of all days to the passed status.
     *
     * @param status The new selection state for all periods.
     */
    public void checkAll(boolean status) {
        // Only the selection flags of the periods change here. notifyDataSetChanged rebinds every
        // day, and the rebuilt child adapters read the new flags.
        for (int dayIndex = 0; dayIndex < days.size(); dayIndex++) {
            for(int i = 0; i < days.get(dayIndex).getPeriodsAsList().size();i++) {
                days.get(dayIndex).getPeriodsAsList().get(i).setSelected(status);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so selection changes made through checkAll or the checkboxes
     * show up in it.
     */
    public ArrayList<DisplayDay> getData() {
        return days;
    }

    private Item.Type getItemsType(DisplayDay day) {
        DisplayItem[] items = day.getPeriods(true, true);
        if (items.length > 0) {
            return items[0].getItemType();

        } else {
            return Item.Type.ACTIVITY;
        }
    }
}
