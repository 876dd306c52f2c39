/*
 * Lists the groups of items matching a filter, with their labels searchable, and opens a filtered
 * item list when a group is tapped. createIntent packs the mode, title, filter, order and an
 * unassigned-label resource into the extras, and onCreate reads them back into fields and the
 * adapter. createLoader then queries the item groups for the current search text each time the
 * list loads.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncAdapterLoader;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.Group;
import ch.abacus.android.lib.util.PatternUtils;
import ch.abacus.android.lib.util.android.LazyCursorList;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.ListItemActionListener;
import ch.abacus.android.persistence.Order;

import java.io.Serializable;

import org.koin.java.KoinJavaComponent;

public class ItemFilterListActivity extends ListActivity<Group> {
    private static final String TAG = ItemFilterListActivity.class.getName();

    public static final String EXTRA_FILTER = TAG + ":groupFilter";
    public static final String EXTRA_ORDER = TAG + ":order";
    public static final String EXTRA_LABEL_IF_UNASSIGNED = TAG + ":labelIfUnassigned";

    private ItemFilterGroupAdapter filterListAdapter;
    private Filter filter;
    private String order;
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

    /**
     * The title is later passed to ResourceUtils.getText in onCreate. The order is later handed to
     * Order.valueOf, so it must be a name that call accepts.
     */
    public static Intent createIntent(Context context, int mode, Serializable title, Filter filter, String order, int labelIfUnassigned) {
        Intent intent = new Intent(context, ItemFilterListActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_MODE, mode);
        extras.putSerializable(AbaCliKActivity.EXTRA_TITLE, title);
        extras.putParcelable(EXTRA_FILTER, filter);
        extras.putSerializable(EXTRA_ORDER, order);
        extras.putInt(EXTRA_LABEL_IF_UNASSIGNED, labelIfUnassigned);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // The filter and order are kept in fields because the loader reads them on every load, not
        // just here.
        filter = extras.getParcelable(EXTRA_FILTER);
        order = extras.getString(EXTRA_ORDER);

        setTitle(ResourceUtils.getText(this, extras.get(AbaCliKActivity.EXTRA_TITLE)));

        filterListAdapter = new ItemFilterGroupAdapter(this, extras.getInt(EXTRA_LABEL_IF_UNASSIGNED));
        filterListAdapter.setActionListener(new ListItemActionListener<Group>() {
            @Override
            public void onClick(View view, Group group) {
                // The new filter narrows this screen's filter to the tapped group and keeps only
                // items that are not completed and not deleted.
                ItemFilter newFilter = new ItemFilter()
                        .inGroup(ItemFilterListActivity.this.filter, group)
                        .withStatuses(ch.abacus.android.abaclik2.data.Item.Status.STATUSES_NOT_COMPLETED)
                        .withDeleted(false);

                // The group's "label" extra becomes the title of the opened item list.
                String title = (String)group.getNamedExtra("label");
                Intent intent = ItemListActivity.createFilterListIntent(ItemFilterListActivity.this, title, newFilter);

                ActivityUtils.applyTheme(ItemFilterListActivity.this, intent);
                startActivity(intent);
            }

            @Override
            public boolean onLongClick(View view, Group group) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        setListContent(filterListAdapter, null);
    }

    @Override
    protected AsyncLoader<?> createLoader(String searchQuery) {
        return new AsyncAdapterLoader<Group>(listView, filterListAdapter) {
            @Override
            public LazyCursorList<Group> load(TaskCallbacks task) throws Exception {
                String condition = null;
                String[] args = null;

                // A null query, or one the pattern helper turns into null, loads all groups with
                // no condition. Otherwise the query becomes a single LIKE pattern on the label,
                // bound as a parameter instead of being put into the SQL text.
                if (searchQuery != null) {
                    String pattern = PatternUtils.spaceSeparatedToSQLLikePattern(searchQuery, true, false, false);
                    if (pattern != null) {
                        condition = "{label} LIKE ?";
                        args = new String[] { pattern };
                    }
                }

                // Groups are fetched under the screen's filter, with "label" as the requested
                // column and the order named in the extras.
                return itemManager.getItemGroups(
                        filter,
                        condition,
                        args,
                        new String[]{ "label" },
                        new Order[]{ Order.valueOf(order) });
            }
        };
    }
}
