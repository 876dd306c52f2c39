/*
 * Offers a popup for copying one or more display items to yesterday, today or tomorrow, listing
 * only the days on which none of the items' time ranges is already set. copyPeriodsValid checks
 * the three days through DisplayManager.isPeriodSet, builds the PopupMenu with its click handler,
 * and reports whether any entry remains; showCopyMenu then displays it, so it must follow a call
 * that returned true. On a click each item is cloned through ItemManager onto the chosen day, its
 * status is reset and saved, and OnCopyMenuListener receives the resulting date.
 */
package ch.abacus.android.abaclik2.display;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.ItemManager;

import java.util.Calendar;
import java.util.Date;

public class DisplayCopyMenu {

    private final Context context;
    private final ItemManager itemManager;
    /**
     * Created anew by each copyPeriodsValid call and read by showCopyMenu, so it stays null until
     * the first call.
     */
    private PopupMenu popUp;
    private OnCopyMenuListener onCopyMenuListener;
    private DisplayManager dataHelper;

    public DisplayCopyMenu(Context context, ItemManager itemManager) {
        this.context = context;
        this.itemManager = itemManager;
    }

    public void setOnCopyMenuListener(OnCopyMenuListener listener) {
        onCopyMenuListener = listener;
    }


    /**
     * Wraps the single item in a one-element array so both overloads share the same checks and
     * menu.
     */
    public boolean copyPeriodsValid(View anchor, DisplayManager dataHelper, final DisplayItem displayItem) {
        return copyPeriodsValid(anchor, dataHelper, new DisplayItem[]{displayItem});
    }

    public boolean copyPeriodsValid(final View anchor, final DisplayManager dataHelper, final DisplayItem[] displayItems) {
        if (displayItems != null && displayItems.length != 0) {
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();

            // Calendar is lenient by default, so overflow rolls into the next month: on the 31st,
            // day + 1 becomes the 1st of the next month, and stepping back 2 from tomorrow gives
            // yesterday. The time of day stays at now.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            Date tomorrow = calendar.getTime();

            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 2);
            Date yesterday = calendar.getTime();

            this.dataHelper = dataHelper;

            popUp = new PopupMenu(context, anchor);

            boolean todayInUse = false;
            boolean tomorrowInUse = false;
            boolean yesterdayInUse = false;

            // A day counts as taken if any one item's range is already set on it, so a single
            // clash removes that option for the whole selection.
            for (DisplayItem displayItem : displayItems) {

                if (this.dataHelper.isPeriodSet(today, displayItem.getStartTime(), displayItem.getEndTime())) {
                    todayInUse = true;

                }
                if (this.dataHelper.isPeriodSet(tomorrow, displayItem.getStartTime(), displayItem.getEndTime())) {
                    tomorrowInUse = true;

                }
                if (this.dataHelper.isPeriodSet(yesterday, displayItem.getStartTime(), displayItem.getEndTime())) {
                    yesterdayInUse = true;

                }

            }
            final Resources resources = context.getResources();
            // Entries are added in the order tomorrow, today, yesterday; their titles are the only
            // link between an entry and the branch chosen in the handler below.
            if (tomorrowInUse == false) {
                popUp.getMenu().add(resources.getString(R.string.lbl_copy_tomorrow));
            }
            if (todayInUse == false) {
                popUp.getMenu().add(resources.getString(R.string.lbl_copy_today));
            }
            if (yesterdayInUse == false) {
                popUp.getMenu().add(resources.getString(R.string.lbl_copy_yesterday));
            }

            // With no free day, no listener is attached and false tells the caller not to show the
            // menu.
            if (popUp.getMenu().size() == 0) {
                return false;
            }

            popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Date resultDate = null;
                    boolean copyFailed = false;
                    for (DisplayItem displayItem : displayItems) {
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        int month = calendar.get(Calendar.MONTH);
                        int year = calendar.get(Calendar.YEAR);

                        // The copy keeps the item's own time of day but takes today's year and
                        // month, and the day is set below from the chosen title. For example, an
                        // item dated 3 March 08:30 copied to tomorrow on 10 June becomes 11 June
                        // 08:30.
                        calendar = Calendar.getInstance();
                        calendar.setTime(displayItem.getDate());
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.YEAR, year);

                        // Titles are matched case-insensitively against the same string resources
                        // used to build the menu. If none matches, the day of the item's own date
                        // is kept within today's month.
                        if (item.getTitle().toString().equalsIgnoreCase(resources.getString(R.string.lbl_copy_tomorrow))) {
                            calendar.set(Calendar.DAY_OF_MONTH, day + 1);
                        } else if (item.getTitle().toString().equalsIgnoreCase(resources.getString(R.string.lbl_copy_today))) {
                            calendar.set(Calendar.DAY_OF_MONTH, day);
                        } else if (item.getTitle().toString().equalsIgnoreCase(resources.getString(R.string.lbl_copy_yesterday))) {
                            calendar.set(Calendar.DAY_OF_MONTH, day - 1);
                        }

                        // With several items, the listener gets the date of the last one, or null
                        // if any copy threw.
                        resultDate = calendar.getTime();

                        try {
                            Item clone = itemManager.cloneInDatabase(displayItem.getId(), calendar.getTime(), new ItemManager.ItemCloneCallback() {
                                @Override
                                public void onPreClone(Item cloneItem) throws Exception {
                                    super.onPreClone(cloneItem);
                                }
                            });
                            // A null clone is skipped without setting copyFailed; only a thrown
                            // exception marks the copy as failed.
                            if (clone != null) {
                                // The clone starts with no validation error and is FLAGGED when
                                // the manager wants it autosynced, otherwise CREATED; update then
                                // persists both changes.
                                clone.setValidationError(null);

                                if (dataHelper.shouldAutosync(clone.getId())) {
                                    clone.setStatus(Item.Status.FLAGGED.id);
                                } else {
                                    clone.setStatus(Item.Status.CREATED.id);
                                }

                                itemManager.update(clone);

                                if (dataHelper.getType() == DisplayManager.Type.INOUT) {
                                    dataHelper.checkAutoSync(clone.getId());
                                }
                            }
                        } catch (Exception ex) {
                            //copy failed, report no date
                            resultDate = null;
                            copyFailed = true;
                        }
                    }

                    // Called once after all items are processed, not once per item.
                    if (onCopyMenuListener != null) {
                        onCopyMenuListener.onCopyCompleted(copyFailed ? null : resultDate);
                    }

                    return false;
                }
            });

            return true;
        }
        return false;
    }

    public void showCopyMenu() {
        // Uses the popUp built by copyPeriodsValid; an empty menu is not shown.
        if (popUp.getMenu().size() > 0) {
            popUp.show();
        }
    }

    public interface OnCopyMenuListener {
        /**
         * newDate may be null when a copy failed.
         */
        void onCopyCompleted(Date newDate);
    }
}
