/*
 * Reuses the parent activity details screen, but every item it builds from the form data is
 * flagged as a timesheet before being returned.
 */
package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.modules.activities.ActivityDetailsActivity;

public class TimesheetDetailsActivity extends ActivityDetailsActivity {

    @Override
    protected Item createItem(FormData data) {
        // create activity as timesheet
        Item item = super.createItem(data);
        item.setTimesheet(true);
        return item;
    }
}
