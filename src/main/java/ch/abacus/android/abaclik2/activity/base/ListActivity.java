/*
 * Provides a base screen that shows a RecyclerView list with optional toolbar search,
 * pull-to-refresh and a hint area, all driven by an int of mode bits read from the launch Intent
 * or from saved state. onCreate wires the views and the search view, onStart applies the initial
 * mode, and each real mode change rebuilds the options actions, refresh enablement and search
 * visibility. A change of query text calls onRefresh, which asks the subclass for a loader and
 * runs it as a job on a shared scheduler; refreshRemoteData first runs an optional sync task and
 * then reloads. A nested progress counter keeps the spinner or progress bar shown until the last
 * running job ends. Item clicks are routed by mode to select, edit or show hooks that subclasses
 * override.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.widget.SimplePopupMenu;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.concurrent.SingletonJobScheduler;
import ch.abacus.android.lib.manager.task.JobBuilder;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActionMap;
import ch.abacus.android.lib.util.android.ResourceUtils;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.lib.viewmodel.AdapterUtils;
import ch.abacus.android.lib.viewmodel.Visitor;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.tabs.TabLayout;
import com.google.common.base.Strings;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * Activity that inflates AbaCliK2's base layout and provides useful methods to
 * create a list screen, its content and action state
 *
 * @param <Bean> the datatype, which represents an element of the list content
 */
public abstract class ListActivity<Bean> extends AbaCliKActivity
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Fully qualified class name, used as the log tag and as the prefix that keeps the extra and
     * state keys below distinct from other activities' keys.
     */
    private static final String TAG = ListActivity.class.getName();
    /**
     * (optional) the label, which will be used on the add button (button is
     * just shown in case of create Mode), the search query is passed as
     * format argument
     */
    public final static String EXTRA_CREATE_LABEL = TAG + ":createLabel";
    /**
     * (optional) activity mode, possible values see modes below
     */
    public final static String EXTRA_MODE = TAG + ":mode";
    /**
     * (optional) text to initialize the searchView with
     */
    public final static String EXTRA_SEARCH_QUERY = TAG + ":searchQuery";
    /**
     * (optional) the id of the list item to be activated at startup. (not yet implemented)
     */
    public final static String EXTRA_ACTIVATED_ITEM = TAG + ":activatedItem";
    /**
     * (optional) the label, which will be used inside the user hint area
     */
    public final static String EXTRA_HINT = TAG + ":hint";
    /**
     * (optional) the label, which will be used inside the user hint area in case no list data is available
     */
    public final static String EXTRA_HINT_NO_DATA = TAG + ":hintNoData";
    /**
     * (optional) string resource id of the visible hint of the search view
     */
    public final static String EXTRA_SEARCH_HINT = TAG + ":searchHint";

	/**
	 * (resultData ONLY!) in case of MODE_SELECT this result data stores the ID
	 * of the selected entity
	 */
	public final static String RESULT_SELECTED_ITEM = TAG + ":selectedItem";
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_CREATE = 1;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_EDIT = 2;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_DELETE = 4;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_SELECT = 0x8;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_SEARCH = 0x10;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_SEARCH_ACTIVE = 0x40;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_REFRESH = 0x80;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_MULTI = 0x100;
    /**
     * Intent extra identifying the requested mode
     */
    public static final int MODE_ALL_MODIFICATIONS = MODE_CREATE | MODE_EDIT
            | MODE_DELETE;
    /**
     * Use this macro to add your own modes to this activity
     */
    public static final int MODE_USER0 = 1 << 15;
    /**
     * Default for a browsing screen with refresh, search, create, edit and delete; the value is
     * 0x80|0x10|0x7 = 0x97.
     */
    public static final int DEFAULT_BROWSE_MODE = MODE_REFRESH | MODE_SEARCH
            | MODE_ALL_MODIFICATIONS;
    public static final int DEFAULT_BROWSE_MODE_READONLY = MODE_REFRESH | MODE_SEARCH;
    /**
     * Same as the browse default plus MODE_SELECT, so a tapped item is returned to the caller:
     * 0x97|0x8 = 0x9F.
     */
    public static final int DEFAULT_SELECTION_MODE = MODE_REFRESH | MODE_SEARCH
            | MODE_ALL_MODIFICATIONS | MODE_SELECT;
    public static final int DEFAULT_SELECTION_MODE_READ_ONLY = MODE_REFRESH | MODE_SEARCH | MODE_SELECT;
    /**
     * Keys written by onSaveInstanceState; onCreate reads them back so that the restored mode and
     * query take precedence over the Intent extras.
     */
    private static final String STATE_SEARCH_QUERY = TAG + ":searchQuery";
    private static final String STATE_MODE = TAG + ":mode";
    /**
     * Visibility given to the progress bar once the last background job using it ends.
     */
    protected final int progressbarInactiveVisibility = View.GONE;
    @BindView(R.id.instruction)
    View instruction;
    @BindView(R.id.instructionIcon)
    IconView instructionIcon;
    @BindView(R.id.instructionText)
    TextView instructionText;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @BindView(R.id.menu_layout)
    protected TabLayout menuLayout;
    @BindView(R.id.content_list)
    protected RecyclerView listView;
    @BindView(R.id.empty_view)
    TextView hintText;
    @BindView(R.id.add_item_for_search_query_button)
    Button addNewItemForSearchQueryButton;
    @BindView(R.id.collapsible_layout)
    protected ViewGroup collapsibleLayout;
    @BindView(R.id.refreshable_content)
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean menuUpdating = false;
    private int mode;
    private int initialMode;
    private CharSequence hint;
    private CharSequence hintNoData;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Number of jobs currently between beginProgress and endProgress; only the step from 0 to 1
     * shows an indicator and only the step from 1 to 0 hides it.
     */
    private int progressDepth = 0;
    /**
     * Whether the outermost running job uses the swipe-refresh spinner (true) or the progress bar
     * (false); set by the job that raised the depth from 0 to 1.
     */
    private boolean progressInForeground = false;
    /**
     * Runs the list-load jobs built in onRefresh; created in onCreate and closed in onDestroy.
     */
    private SingletonJobScheduler<Object> loadJobScheduler;
    /**
     * Pending remote sync job; a new refreshRemoteData call cancels it before scheduling another.
     */
    private ScheduledFuture<Boolean> remoteRefreshFuture;

    /**
     * Reads the selected item id from a result Intent and returns null for a null Intent or one
     * without extras. Bundle.getLong returns 0 when the key is missing but other extras exist, so
     * callers get 0, not null, in that case.
     */
    public static Long getSelectedId(Intent dstActivity) {
        if (dstActivity == null) {
            return null;
        }
        Bundle resultExtras = dstActivity.getExtras();
        return resultExtras != null ?
                resultExtras.getLong(RESULT_SELECTED_ITEM) : null;
    }

    /**
     * Hides the instruction view
     */
    protected void removeInstruction() {
        // Once the view has been taken out of the layout there is nothing to remove and the call
        // does nothing; removal is permanent, so showInstruction is ignored afterwards.
        ViewGroup parent = ((ViewGroup) instruction.getParent());
        if (parent == null) {
            return;
        }
        parent.removeView(instruction);
    }

    /**
     * Makes the instruction area visible with the given icon and text resources; it has no effect
     * once removeInstruction has detached the view.
     */
    protected void showInstruction(int iconId, int labelId) {
        ViewGroup parent = ((ViewGroup) instruction.getParent());
        if (parent == null) {
            return;
        }
        instruction.setVisibility(View.VISIBLE);
        instructionIcon.setIconResource(iconId);
        instructionText.setText(labelId);
    }

    protected void setSearchEnabled(boolean searchEnabled) {
        setModeBits(MODE_SEARCH, searchEnabled);
    }

    protected boolean getSearchEnabled() {
        return modeBitsSet(MODE_SEARCH);
    }

    /**
     * True only when every bit in bits is set. For example, with mode 0x97,
     * modeBitsSet(MODE_SEARCH|MODE_CREATE) checks (0x97 & 0x11) == 0x11 and is true.
     */
    protected boolean modeBitsSet(int bits) {
        return (mode & bits) == bits;
    }

    /**
     * True when at least one of the given bits is set. For example, with mode 0x97,
     * anyModeBitsSet(MODE_SELECT|MODE_CREATE) is true because of MODE_CREATE.
     */
    protected boolean anyModeBitsSet(int bits) {
        return (bits & mode) != 0;
    }

    /**
     * Sets or clears the bits through setMode, so onModeChanged runs only when the value really
     * changes.
     */
    protected void setModeBits(int bits, boolean flag) {
        setMode(flag ? mode | bits : mode & ~bits);
    }

    /**
     * Clears first and then sets, so a bit named in both arguments ends up set. For example, mode
     * 0x97 with clear 0x7 and set 0x8 gives 0x90|0x8 = 0x98.
     */
    protected void switchModeBits(int clear, int set) {
        setMode((mode & ~clear) | set);
    }

    public RecyclerView.Adapter getAdapter() {
        return listView.getAdapter();
    }

    public <VH extends RecyclerView.ViewHolder, A extends RecyclerView.Adapter<VH>>
    void setListContent(A adapter, ViewUtils.AdapterUpdateCallback<A> dataSetup) {
        // Does nothing while listView is null, for example after the view bindings have been
        // cleared.
        if (listView != null) {
            ViewUtils.setAdapterAndData(listView, adapter, dataSetup);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current query and mode so that onCreate can restore them after recreation.
        outState.putString(STATE_SEARCH_QUERY, getSearchQuery());
        outState.putInt(STATE_MODE, mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scheduler for list loads; its listener below shows the background progress bar while a
        // load runs and picks the hint once the load finishes.
        loadJobScheduler = new SingletonJobScheduler<>(taskManager, this, 3, true);
        loadJobScheduler.setExecutionListener(new AbstractExecutionListener<Object>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        beginProgress(false);
                    }

                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        endProgress();
                        // After each load, the hint text is chosen from the adapter's item count.
                        RecyclerView.Adapter adapter = listView.getAdapter();
                        // An empty or missing adapter shows the no-data hint, or the generic
                        // no-data text if none was passed, in place of the hint.
                        if (adapter == null || adapter.getItemCount() <= 0) {
                            setHint(hintNoData != null ? hintNoData : getResources().getString(R.string.app_no_data));
                        } else {
                            setHint(hint);
                        }
                        // Only an adapter with exactly one group gets group 0 forced visible; with
                        // several groups, visibility is left unchanged.
                        if (adapter instanceof ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter) {
                            ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter a = (ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter) adapter;
                            if (a.getGroupCount() == 1) {
                                a.setGroupVisible(0, true);
                            }
                        }
                    }
        });

        Intent i = getIntent();
        // A launch without extras uses Bundle.EMPTY, so the lookups below fall back to their
        // defaults instead of failing on null.
        Bundle extras = i.getExtras();
        if (extras == null) {
            extras = Bundle.EMPTY;
        }

        // An ACTION_SEARCH launch is turned into an active search below, but only if the mode
        // allows search.
        boolean startedFromSearch = Intent.ACTION_SEARCH.equals(i.getAction());

        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());

        addNewItemForSearchQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewItemForSearchQuery();
            }
        });

        TypedValue typedValue = new TypedValue();
        // The spinner takes the theme's accent attribute only when the theme resolves it;
        // otherwise its default colors stay.
        if (getTheme().resolveAttribute(R.attr.colorAccent, typedValue, false)) {
            swipeRefreshLayout.setColorSchemeResources(typedValue.data);
        }

        // A pull gesture hides the instruction and forces a sync in the foreground, so the swipe
        // spinner serves as the progress indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                removeInstruction();
                refreshRemoteData(true, true);
            }
        });

        // Mode from the Intent, 0 when absent; it is applied in onStart, not here.
        initialMode = extras.getInt(EXTRA_MODE, 0);

        hint = ResourceUtils.getText(this, extras, EXTRA_HINT, null);
        hintNoData = ResourceUtils.getText(this, extras, EXTRA_HINT_NO_DATA, null);
        // EXTRA_SEARCH_QUERY is used first; the plain "query" extra is the fallback.
        String searchQuery = extras.getString(EXTRA_SEARCH_QUERY, extras.getString("query"));
        if (startedFromSearch) {
            // For example, an initialMode of 0x97 becomes 0x97|0x40 = 0xD7, so onModeChanged will
            // focus the search view.
            if ((initialMode & MODE_SEARCH) != 0) {
                initialMode |= MODE_SEARCH_ACTIVE;
            } else {
                AbaLog.Companion.e(TAG, "Started with Intent.ACTION_SEARCH, but MODE_SEARCH is not set");
            }
        }
        // Saved state overrides both the Intent mode and the query, so a recreated screen keeps
        // its previous state, including MODE_SEARCH_ACTIVE.
        if (savedInstanceState != null) {
            initialMode = savedInstanceState.getInt(STATE_MODE, initialMode);
            searchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY, searchQuery);
        }

        setHint(hint);

        // The search view is inflated here but is attached to the toolbar only as the action view
        // of searchMenuItem in onCreateOptionsMenu.
        searchView = (SearchView) getLayoutInflater().inflate(R.layout.toolbar_search_view, toolbar, false);
        // The query listener is set only after this call, so restoring the query does not trigger
        // onQueryTextChange; passing false also skips submitting.
        searchView.setQuery(searchQuery, false);
        // EXTRA_SEARCH_HINT holds a string resource id and defaults to R.string.hint_search.
        searchView.setQueryHint(getResources().getString(extras.getInt(EXTRA_SEARCH_HINT, R.string.hint_search)));
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        // Whenever the search field gains focus, the app bar is expanded.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                appBarLayout.setExpanded(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Visibility follows MODE_SEARCH both here and in onModeChanged, since the menu may be
        // created before or after the mode is set.
        searchMenuItem = menu.add(R.string.hint_search);
        searchMenuItem.setActionView(searchView);
        searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchMenuItem.setVisible(modeBitsSet(MODE_SEARCH));
        return true;
    }

    /**
     * A null hint hides the hint view; any other text, even an empty one, shows it.
     */
    private void setHint(CharSequence hint) {
        hintText.setText(hint);
        hintText.setVisibility(hint != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        // The initial mode is applied only when isRestarted() is false; otherwise the current mode
        // is kept.
        if (!isRestarted()) {
            setMode(initialMode);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The load scheduler is closed before the super call, and the adapter is closed afterwards
        // if it implements Closeable; a failure to close is only logged.
        loadJobScheduler.close();

        super.onDestroy();

        if (listView != null && listView.getAdapter() instanceof Closeable) {
            try {
                ((Closeable) listView.getAdapter()).close();
            } catch (IOException e) {
                AbaLog.Companion.e(TAG, "Failed to close list adapter", e);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Only screens with MODE_SEARCH react here. Setting MODE_SEARCH_ACTIVE triggers
        // onModeChanged, which focuses the search view; returning false reports the request as not
        // handled.
        if (modeBitsSet(MODE_SEARCH)) {
            setModeBits(MODE_SEARCH_ACTIVE, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change reloads the list using the search view's current query and jumps back
        // to the first item.
        onRefresh();
        scrollToStart();
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submitting only clears focus, because the list is already filtered by onQueryTextChange;
        // returning true tells the SearchView the submit was handled.
        searchView.clearFocus();
        return true; // do our own search handling
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView apply its default close behaviour.
        return false;
    }

    public void scrollToStart() {
        if (listView != null) {
            ViewUtils.scrollToStart(listView);
        }
    }

    protected final String getSearchQuery() {
        // Returns null until onCreate has created the search view.
        if (searchView == null) {
            return null;
        }
        CharSequence query = searchView.getQuery();
        return query != null ? query.toString() : null;
    }

    /**
     * Override to prepare some data be loaded using {@link #onRefresh}
     */
    protected void onPreLoad(String constraint) {
    }

    protected void setAddItemForSearchQueryVisibility(boolean hasResults, String searchQuery) {
        if (addNewItemForSearchQueryButton == null) {
            return;
        }

        // The button appears only when both MODE_SEARCH and MODE_CREATE are set, hasResults is
        // true and the query is non-empty. Its text is the EXTRA_CREATE_LABEL format (default
        // R.string.label_create) with the query filled in.
        if (modeBitsSet(MODE_SEARCH | MODE_CREATE) && hasResults && !TextUtils.isEmpty(searchQuery)) {
            addNewItemForSearchQueryButton.setVisibility(View.VISIBLE);
            addNewItemForSearchQueryButton.setText(
                    getResources().getString(getIntent().getExtras().getInt(EXTRA_CREATE_LABEL, R.string.label_create), searchQuery));
        } else {
            addNewItemForSearchQueryButton.setVisibility(View.GONE);
            addNewItemForSearchQueryButton.setText(null);
        }
    }

    /**
     * Click handler of the button: passes the current query as the name of the new item.
     */
    private void addNewItemForSearchQuery() {
        onAddNewItem(getSearchQuery());
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Equal values are ignored, so onModeChanged never runs for a change that changes nothing.
        if (this.mode != mode) {
            this.mode = mode;
            onModeChanged();
        }
    }

    public int getInitialMode() {
        return initialMode;
    }

    /**
     * Changes only the mode applied at the next non-restart onStart; the current mode is
     * untouched.
     */
    protected void setInitialMode(int initialMode) {
        this.initialMode = initialMode;
    }

    /**
     * Rebuilds the options actions from the current mode and {@link #getActions()}.
     * No "new" action is added on the activities and trips screens.
     */
    protected final void updateActions() {
        ActionMap menuEntries = getOptionsActionMap();

        menuEntries.clear();

        // The title comparison uses the activity's title text, so changing either string resource
        // or the screen titles changes which screens skip the create action.
        final String[] itemCreationTiles = {
                getString(R.string.tile_activities),
                getString(R.string.tile_trips)
        };
        List<String> itemCreationLabels = new ArrayList<>(Arrays.asList(itemCreationTiles));

        if (modeBitsSet(MODE_CREATE) && !itemCreationLabels.contains(getTitle().toString())) {
            Action createAction = new Action(R.drawable.ic_action_new, R.string.action_new, new Runnable() {
                @Override
                public void run() {
                    onAddNewItem(null);
                }
            });
            createAction.setAlwaysVisible(true);
            menuEntries.appendAction(createAction);
        }

        // Subclass actions follow the create action, in the order that getActions returns them.
        for (Action a : getActions()) {
            menuEntries.appendAction(a);
        }

        invalidateOptionsMenu();
    }

    protected void onModeChanged() {
        updateActions();

        // Pull-to-refresh works only while MODE_REFRESH is set.
        swipeRefreshLayout.setEnabled(modeBitsSet(MODE_REFRESH));

        if (searchMenuItem != null) {
            searchMenuItem.setVisible(modeBitsSet(MODE_SEARCH));
        }

        // Needs both MODE_SEARCH and MODE_SEARCH_ACTIVE; MODE_SEARCH_ACTIVE alone moves focus to
        // the content instead.
        if (modeBitsSet(MODE_SEARCH|MODE_SEARCH_ACTIVE)) {
            searchView.requestFocus();
        } else {
            focusContentView();
        }
    }

    /**
     * With a task from createRemoteRefreshTask, any earlier sync is cancelled and the new one runs
     * in the RESUMED scope, then reloads the list. Without a task, the list is reloaded at once.
     */
    protected final void refreshRemoteData(boolean forceSync, final boolean inForeground) {
        Task<Boolean> remoteRefreshTask = createRemoteRefreshTask(forceSync);
        if (remoteRefreshTask != null) {
            if (remoteRefreshFuture != null) {
                remoteRefreshFuture.cancel(true);
                remoteRefreshFuture = null;
            }

            // Progress goes to the swipe spinner when inForeground is true, and to the progress
            // bar otherwise.
            remoteRefreshFuture = newJob(remoteRefreshTask).inScope(TaskManager.LifecycleScope.RESUMED)
                    .notify(new AbstractExecutionListener<Boolean>() {
                        @Override
                        public void onPreExecute() {
                            super.onPreExecute();
                            beginProgress(inForeground);
                        }

                        @Override
                        public void onProgressChanged(int progress, int maxProgress) {
                            super.onProgressChanged(progress, maxProgress);
                            updateProgress(progress, maxProgress);
                        }

                        @Override
                        public void onExecutionFailed(Throwable e) {
                            super.onExecutionFailed(e);
                            newMessage()
                                    .withLevel(LogMessage.Level.ERROR)
                                    .withTitle(R.string.error_sync_failed)
                                    .forThrowable(e)
                                    .show();
                        }

                        @Override
                        public void onPostExecute() {
                            super.onPostExecute();
                            // endProgress sits in finally, so the progress depth is decremented
                            // even if onRefresh throws.
                            try {
                                onRefresh();
                            } finally {
                                endProgress();
                            }
                        }
                    }).schedule();
        } else {
            // Without a sync job, nothing will call endProgress, so a spinner started by the swipe
            // gesture is stopped here.
            onRefresh();
            if (inForeground) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void beginProgress(boolean inForeground) {
        // Only the outermost job chooses the indicator. For example, a foreground sync that starts
        // while a load runs (depth 1 to 2) does not show the spinner.
        if (++progressDepth == 1) {
            progressInForeground = inForeground;
            if (inForeground) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            }
        }
    }

    private void updateProgress(int progress, int maxProgress) {
        if (progressDepth > 0) {
            if (!progressInForeground) {
                // A negative maxProgress switches the bar to indeterminate; updates are ignored
                // while the spinner is the indicator.
                progressBar.setIndeterminate(maxProgress < 0);
                progressBar.setMax(maxProgress);
                progressBar.setProgress(progress);
            }
        }
    }

    private void endProgress() {
        // An unbalanced call is logged and ignored, which keeps progressDepth from going negative.
        if (progressDepth <= 0) {
            AbaLog.Companion.e(TAG, "invalid progress state, progressDepth <= 0");
        } else if (--progressDepth == 0) {
            if (progressInForeground) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                progressBar.setVisibility(progressbarInactiveVisibility);
            }
        }
    }

    @Override
    protected final void onRefresh() {
        final String constraint = getSearchQuery();
        // A non-empty query removes the instruction permanently.
        if (Strings.nullToEmpty(constraint).length() > 0) {
            removeInstruction();
        }

        onPreLoad(constraint);

        final AsyncLoader<?> loader = createLoader(constraint);
        if (loader == null) {
            return;
        }

        // The task checks for cancellation before and after loading and returns null if cancelled,
        // so a superseded load never applies its result.
        JobBuilder job = newJob(new Task<Object>() {
            @Override
            public Object execute(TaskCallbacks control) throws Exception {
                Object result = null;
                if (!control.isCancelled()) {
                    result = loader.load(control);
                }
                return !control.isCancelled() ? result : null;
            }
        }).inScope(TaskManager.LifecycleScope.CREATED).notify(new AbstractExecutionListener<Object>() {
            @Override
            public void onExecutionFinished(Object result) {
                super.onExecutionFinished(result);
                // A null result, whether from cancellation or from the loader itself, is not
                // applied.
                if (result != null) {
                    ((AsyncLoader<Object>) loader).onApplyResult(result);
                }
            }

            @Override
            public void onExecutionFailed(Throwable e) {
                super.onExecutionFailed(e);
                e.printStackTrace();
                newMessage().withLevel(LogMessage.Level.ERROR).forThrowable(e).show();
            }
        });

        loadJobScheduler.schedule(job);
    }

    protected <GroupKey> void scrollToFirstMatching(ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter<Bean, GroupKey> adapter, Visitor<Bean> condition,
                                          boolean previous, boolean smooth) {
        AdapterUtils.scrollToFirstMatching(listView, adapter, condition, previous, smooth);
    }

    protected void onAddNewItem(String name) {
    }

    protected void onEditItem(View v, Bean item) {
    }

    protected void onDeleteItem(Bean item) {
    }

    protected boolean onItemSelected(Bean item, Intent resultData) {
        return false;
    }

    protected void onShowItem(View v, Bean item) {
    }

    /**
     * In MODE_SELECT, the result is set and the screen finished only when onItemSelected returns
     * true. Otherwise, MODE_EDIT together with canDeleteItem leads to onEditItem, and every other
     * case leads to onShowItem.
     */
    protected final void itemClicked(View view, Bean item) {
        if (modeBitsSet(MODE_SELECT)) {
            Intent i = new Intent();
            if (onItemSelected(item, i)) {
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        } else if (modeBitsSet(MODE_EDIT) && canDeleteItem(item)) {
            onEditItem(view, item);
        } else {
            onShowItem(view, item);
        }
    }

    protected boolean canDeleteItem(Bean item) {
        return true;
    }

    /**
     * Shows a popup of getItemActions and returns true only when there was at least one action;
     * the chosen action runs through invokeAction.
     */
    protected final boolean itemLongClicked(final View view, final Bean item) {
        List<Action> actions = getItemActions(view, item);
        if (!actions.isEmpty()) {
            new SimplePopupMenu<Action>(this, view, actions) {
                @Override
                protected String createLabel(Action action) {
                    return action.getLabel(view.getContext());
                }

                @Override
                protected boolean onItemSelected(int index, Action action) {
                    invokeAction(action);
                    return true;
                }
            }.show();
            return true;
        }
        return false;
    }

    protected List<Action> getItemActions(View view, Bean item) {
        return Collections.emptyList();
    }

    protected List<Action> getActions() {
        return Collections.emptyList();
    }

    /**
     * Creates the loader for the list content; returning null skips loading
     */
    protected AsyncLoader<?> createLoader(String constraint) {
        return null;
    }

    /**
     * The default null makes refreshRemoteData reload the list locally without a sync.
     */
    protected Task<Boolean> createRemoteRefreshTask(boolean forceRefresh) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_activity;
    }
}
