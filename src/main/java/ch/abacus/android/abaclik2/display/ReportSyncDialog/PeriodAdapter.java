/*
 * Binds each DisplayItem of one day into a dialog_sync_item row that holds a selection checkbox, a
 * header, a data line and a quantity or duration line chosen by the item's type. Labels come from
 * whichever of DisplayManager or DaoSession the public constructor received; the other stays null,
 * and the label helpers test displayManager first. Units come from the ItemManager and contacts
 * from the DBHelper, both resolved through Koin. Ticking a checkbox writes the selection straight
 * into the passed DisplayItem objects, so whoever holds that list sees the change without any
 * callback.
 */
package ch.abacus.android.abaclik2.display.ReportSyncDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.data.Contact;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.display.DisplayItem;
import ch.abacus.android.abaclik2.display.DisplayManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.viewmodel.conversion.Converter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.koin.java.KoinJavaComponent;

public class PeriodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /* DATA */
    private final Context context;
    private final DisplayManager displayManager;
    private final DaoSession daoSession;
    private final ArrayList<DisplayItem> items;
    private final Item.Type type;
    private Boolean isNinjaAccount;

    /* INJECT & WIRING */
    private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
    /**
     * Resolved through Koin when the adapter is created; onBindViewHolder asks it for each item's
     * current unit, whose name is shown next to every quantity or duration.
     */
    private final ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

    /**
     * Holds no view references, so onBindViewHolder looks up each child view by ID on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Constructs a new {@linkplain PeriodAdapter}
     * @param context The {@linkplain Context} this {@linkplain PeriodAdapter} is used in.
     * @param items The periods to show to the user.
     * @param displayManager The {@linkplain DisplayManager} containing additional data.
     * @param isNinjaAccount Whether NINJA mode is active (different UI).
     */
    public PeriodAdapter(Context context, ArrayList<DisplayItem> items, DisplayManager displayManager, Boolean isNinjaAccount) {
        // Passes null as the DaoSession, so every label lookup goes through the DisplayManager.
        this(context, items, displayManager, null, isNinjaAccount);
    }

    /**
     * Constructs a new {@linkplain PeriodAdapter}
     * @param context The {@linkplain Context} this {@linkplain PeriodAdapter} is used in.
     * @param items The periods to show to the user.
     * @param daoSession The {@linkplain DaoSession} containing additional data.
     * @param isNinjaAccount Whether NINJA mode is active (different UI).
     */
    public PeriodAdapter(Context context, ArrayList<DisplayItem> items, DaoSession daoSession, Boolean isNinjaAccount) {
        // Passes null as the DisplayManager, so label lookups fall through to the DaoSession or,
        // for addresses, to the DBHelper.
        this(context, items, null, daoSession, isNinjaAccount);
    }

    private PeriodAdapter(
            Context context,
            ArrayList<DisplayItem> items,
            DisplayManager displayManager,
            DaoSession daoSession,
            Boolean isNinjaAccount) {
        this.context = context;
        this.displayManager = displayManager;
        this.daoSession = daoSession;
        this.items = items;
        // The first item decides the type; an empty list gets ACTIVITY.
        this.type = items.size()>0?items.get(0).getItemType():Item.Type.ACTIVITY;
        this.isNinjaAccount = isNinjaAccount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_sync_item, parent, false);

        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DisplayItem currentItem = items.get(position);

        CheckBox chkWorkItem = viewHolder.itemView.findViewById(R.id.chk_work_item);

        chkWorkItem.setChecked(currentItem.isSelected());
        // The lambda captures the bound position; notifyDataSetChanged rebinds every row so each
        // checkbox is set again from the stored selection.
        chkWorkItem.setOnClickListener((android.view.View layout) -> {
            // Update state of the item
            items.get(position).setSelected(chkWorkItem.isChecked());
            // Refresh the list
            notifyDataSetChanged();});

        TextView txtItemHeader = viewHolder.itemView.findViewById(R.id.txt_project);
        TextView txtItemData = viewHolder.itemView.findViewById(R.id.txt_activity);
        TextView txtItemDatetime = viewHolder.itemView.findViewById(R.id.txt_periodTime);
        txtItemHeader.setVisibility(View.VISIBLE);

        // Get the item's unit
        Unit unit = itemManager.getCurrentUnit(currentItem.getItem());
        // getCurrentUnit must return a unit here, since its name and type are read without a null
        // check.
        String unitString = unit.getName();

        switch (currentItem.getItemType()) {
            case ACTIVITY:
                // The Boolean is unboxed here, so a null flag would throw.
                if (isNinjaAccount) {
                    txtItemHeader.setText(getAddressLabel(currentItem.getAddressId()));
                } else {
                    txtItemHeader.setText(getProjectLabel(currentItem.getProjectId()));
                } txtItemData.setText(getActivityLabel(currentItem.getActivityId()));

                // A negative end time counts as not finished, and the row shows a zero duration,
                // which formatTime renders as "00:00".
                if (currentItem.getEndTime() >= 0) {
                    // Units coded "km" show the item's stored quantity passed through the unit's
                    // default converter instead of a time span.
                    if(unit.getType().code.equals("km")) {
                        Converter defaultConverter = Convert.getDefaultUnitConverter(unit);

                        txtItemDatetime.setText(String.format(context.getString(R.string.two_placeholders_formatted),
                                defaultConverter.convertBack(currentItem.getItem().getQuantity(), null), unitString));
                    }else {
                        // The duration is the absolute difference of end and start; start 3600 and
                        // end 5400 give 1800, which formatTime shows as "30:00".
                        txtItemDatetime.setText((String.format(context.getString(R.string.two_placeholders_formatted),
                                formatTime(Math.abs(currentItem.getEndTime() - currentItem.getStartTime())), unitString)));
                    }
                } else {
                    txtItemDatetime.setText(String.format(context.getString(R.string.two_placeholders_formatted),
                            formatTime(0), unitString));
                }
                // Timesheet items always show the project label in the header, replacing the
                // address label chosen above for NINJA accounts.
                if (currentItem.isTimesheet()) {
                    // Display Project and Activity names instead of project timesheet work type and Activity
                    txtItemHeader.setText(getProjectLabel(currentItem.getProjectId()));
                    txtItemData.setText(getActivityLabel(currentItem.getActivityId()));

                } else if (currentItem.getItemType() == Item.Type.IN_OUT && currentItem.isTimesheet()) {
                    // Display Project and Activity names instead of project timesheet work type and Activity
                    txtItemHeader.setText(getProjectLabel(currentItem.getProjectId()));
                    txtItemData.setText(getActivityLabel(currentItem.getActivityId()));
                }
                break;
            case EXPENSE:
                // Expense rows show project, expense type and the amount with its currency or
                // unit.
                txtItemHeader.setText(getProjectLabel(currentItem.getProjectId()));
                // Display ExpenseType instead of activity id for Expense Items
                txtItemData.setText(getExpenseTypeLabel(currentItem.getExpenseTypeId()));
                // Appends the value type symbol to quantity
                txtItemDatetime.setText(String.format(context.getString(R.string.two_placeholders_formatted),
                        getExpenseQuantity(currentItem), unitString));
                break;
            case IN_OUT:
                // Hide the project header and show the time range
                txtItemHeader.setVisibility(View.GONE);
                // The time range and duration are filled in only when the adapter was built with a
                // DisplayManager.
                if (displayManager!=null){
                    txtItemData.setText(String.format(context.getString(R.string.three_placeholders_formatted),
                                    DisplayManager.formatTime(currentItem.getStartTime(), false),
                            context.getString(R.string.chevron),
                                    DisplayManager.formatTime(currentItem.getEndTime(), false)));

                    txtItemDatetime.setText(String.format(context.getString(R.string.two_placeholders_formatted),
                            formatTime(Math.abs(currentItem.getEndTime() - currentItem.getStartTime())), unitString));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Any exception from either lookup, including a null enumerator from the DaoSession, is
     * printed and the "no project" string is returned.
     */
    private String getProjectLabel(Long projectId) {
        if (displayManager != null) {
            try {
                return displayManager.getProjectLabel(projectId);
            } catch (Exception e) {
                e.printStackTrace();
            } }
        // If the PeriodAdapter was created with a DaoSession
        else if (daoSession != null) {
            try {
                return daoSession.getEnumeratorDao().load(projectId).getLabel();
            } catch (Exception e) {
                e.printStackTrace();
            } }
        return context.getString(R.string.no_project);
    }

    /**
     * Unlike the other helpers this has no try block; without a DisplayManager it asks the
     * DBHelper and returns the "no address" string when no contact matches.
     */
    private String getAddressLabel(Long addressId) {
        if(displayManager != null) {
            return displayManager.getAddressLabel(addressId);
        }else {
            Contact contact = dbHelper.getContactToId(addressId);

            if (contact == null) {
                return context.getString(R.string.activities_no_address);
            }

            return contact.getLabel();
        }
    }
    /**
     * A missing enumerator or label gives the "no activity" string; the DisplayManager's answer is
     * returned as it is.
     */
    private String getActivityLabel(Long activityId) {
        if(displayManager != null) {
            return displayManager.getActivityLabel(activityId);
        // If the PeriodAdapter was created with a DaoSession
        }else if (daoSession != null) {
            Enumerator enumerator = daoSession.getEnumeratorDao().load(activityId);
            if (enumerator != null && enumerator.getLabel() != null) {
                return enumerator.getLabel();
            }
        }
        return context.getString(R.string.no_activity);
    }

    /**
     * Expense types are looked up only through the DaoSession; with a DisplayManager, or on any
     * failure, the label is an empty string.
     */
    private String getExpenseTypeLabel(Long expenseTypeId) {
        // If the PeriodAdapter was created with a DaoSession
        if(daoSession != null){
            try {
                return daoSession.getEnumeratorDao().load(expenseTypeId).getLabel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * For expense types whose value unit is "money", shows the expense amount scaled down by 1000
     * with the expense currency; otherwise shows the item's quantity string with its unit string.
     */
    private String getExpenseQuantity(DisplayItem displayItem){
        DecimalFormat formatter = new DecimalFormat("0.00");

        ItemValues values = displayItem.getItemValues();

        String amount = String.valueOf(values.quantityStr);
        String currencyOrUnit;

        String valueUnitDescriptiveName = "";

        try{
            // If the expense type or its name can't be read, the name stays empty and the
            // non-money branch is taken.
            valueUnitDescriptiveName = displayItem.getItem().getExpenseType().getValueUnitDescriptiveName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(valueUnitDescriptiveName.equalsIgnoreCase("money")){
            currencyOrUnit = displayItem.getExpenseCurrency();
            // The amount is truncated to a long before dividing, so 12500 becomes 12.5 and the
            // formatter prints "12.50".
            amount = formatter.format(displayItem.getExpenseAmount().longValue() / 1000.0);
        }else{
            currencyOrUnit = values.unitStr.toString();
        }

        // Appends the value type symbol to quantity
        return amount + " " + currencyOrUnit;
    }

    /**
     * Splits the passed value into two zero-padded fields.
     * @param timeInSeconds The time to format.
     * @return The time formatted as {@code %02d:%02d}.
     */
    private String formatTime(int timeInSeconds) {
        // The first field is the integer quotient by 60 and the second the remainder, so 125 gives
        // "02:05"; callers pass an absolute difference or zero.
        return String.format("%02d:%02d", timeInSeconds / 60, timeInSeconds % 60);
    }

}
