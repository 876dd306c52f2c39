/*
 * Lists the zone triggers that belong to one zone and one action, both read from the launching
 * intent. onCreate builds the adapter and routes its row callbacks into the base ListActivity
 * hooks, and the loader from createLoader fetches the triggers through ZoneTriggerManager. Adding,
 * editing and showing a trigger all open ZoneTriggerDetailsActivity with the same zone and action
 * ids. Deleting goes through the manager and then reloads the list.
 */
package ch.abacus.android.abaclik2.activity.zone.trigger;

import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class ZoneTriggerListActivity extends ListActivity<ZoneTrigger> {
    private static final String TAG = ZoneTriggerListActivity.class.getName();

    /**
     * The action id is read with getIntExtra and the zone id with getLongExtra, so callers must
     * put an int and a long. A value put with another type reads as the default -1 and then fails
     * the require checks.
     */
    public static final String EXTRA_ACTION_ID = TAG + ":actionId";
    public static final String EXTRA_ZONE_ID = TAG + ":zoneId";

    private ZoneTriggerListAdapter adapter;

    /**
     * Resolved from Koin when the activity object is constructed, before onCreate runs.
     */
    ZoneTriggerManager zoneTriggerManager = KoinJavaComponent.get(ZoneTriggerManager.class);

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        adapter = new ZoneTriggerListAdapter(this);
        // Row clicks go to the base class's itemClicked, while delete and edit call this class's
        // hooks directly.
        adapter.setItemActionListener(new ZoneTriggerListAdapter.Listener() {
            @Override
            public void onClick(View view, ZoneTrigger trigger) {
                itemClicked(view, trigger);
            }

            @Override
            public void onDelete(ZoneTrigger trigger) {
                onDeleteItem(trigger);
            }

            @Override
            public void onEdit(View view, ZoneTrigger trigger) {
                onEditItem(view, trigger);
            }
        });

        setListContent(adapter, null);
    }

    @Override
    protected boolean canDeleteItem(ZoneTrigger item) {
        return ZoneTrigger.isEditable(item);
    }

    @Override
    protected void onAddNewItem(String filterText) {
        startActivity(ZoneTriggerDetailsActivity.getCreateIntent(this, requireZoneId(), requireActionId()));
    }

    @Override
    protected void onDeleteItem(ZoneTrigger item) {
        zoneTriggerManager.delete(item);
        // Reloads the list through createLoader so the deleted trigger drops out.
        refresh();
    }

    @Override
    protected void onEditItem(View view, ZoneTrigger item) {
        startActivity(ZoneTriggerDetailsActivity.getEditIntent(this, item, requireZoneId(), requireActionId()));
    }

    @Override
    protected void onShowItem(View view, ZoneTrigger item) {
        // Showing a trigger opens the same edit screen as editing it.
        startActivity(ZoneTriggerDetailsActivity.getEditIntent(this, item, requireZoneId(), requireActionId()));
    }

    @Override
    protected AsyncLoader<?> createLoader(String filterText) {
        return new AsyncAdapterLoader<ZoneTrigger>(listView, adapter) {
            @Override
            public List<ZoneTrigger> load(TaskCallbacks cb) throws Exception {
                // The ids are read from the intent each time the loader runs, so a missing id
                // fails at load time.
                return zoneTriggerManager.findByZoneAndAction(requireZoneId(), requireActionId());
            }
        };
    }

    private int requireActionId() {
        int value = getIntent().getIntExtra(EXTRA_ACTION_ID, -1);

        // -1 marks a missing extra, so an action id that really is -1 is rejected too, and the
        // AssertionError ends the screen.
        if (value == -1) {
            throw new AssertionError();
        }

        return value;
    }

    private long requireZoneId() {
        long value = getIntent().getLongExtra(EXTRA_ZONE_ID, -1);

        // Same sentinel check for the zone id, using a long default.
        if (value == -1) {
            throw new AssertionError();
        }

        return value;
    }
}
