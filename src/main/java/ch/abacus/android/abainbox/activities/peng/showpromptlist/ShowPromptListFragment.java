/*
 * Loads records from a server snapshot into a pull-to-refresh list and continues the process with
 * the row the user taps. initializeView reads the snapshot id from the mobile UI JSON, registers
 * on the EventBus and calls refresh. refresh schedules a create-snapshot SnapshotSyncTask whose
 * result is posted to the bus. The CreateSnapshotEvent handler stores the session and field list,
 * sets the visible column names and schedules a browse task. The BrowseSnapshotEvent handler stops
 * the refresh indicator and adds the records to the adapter. Both handlers drop events whose
 * caller id is not this instance's.
 */
package ch.abacus.android.abainbox.activities.peng.showpromptlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivity;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.events.BaseSnapshotEvent;
import ch.abacus.android.abainbox.events.BrowseSnapshotEvent;
import ch.abacus.android.abainbox.events.CreateSnapshotEvent;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormDataElement;
import ch.abacus.android.abainbox.services.snapshot.SnapshotSyncTask;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotBrowse;
import ch.abacus.android.abainbox.services.snapshot.data.SnapshotField;
import ch.abacus.android.abainbox.services.snapshot.response.ResponseCreateSnapshot;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public class ShowPromptListFragment extends BaseProcessActivityFragment {

    /**
     * Registered in initializeView and unregistered in onDestroyView, so the event handlers below
     * only run while the view exists.
     */
    EventBus m_EventBus = KoinJavaComponent.get(EventBus.class);

    TaskManager taskManager = KoinJavaComponent.get(TaskManager.class);

    AbaClikNotificationManager m_NotificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_show_promptlist_recycler_view)
    RecyclerView m_RecyclerItems;

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_show_promptlist_refresh_layout_items)
    SwipeRefreshLayout m_SwipeRefreshLayout;

    /**
     * A random id per fragment instance, sent with every task and compared on each event, so
     * results requested by other screens are ignored.
     */
    private final String m_CallerId = UUID.randomUUID().toString();
    /**
     * Comes from the mobile UI JSON and names the snapshot to create.
     */
    private String m_SnapshotId;
    /**
     * The session returned by the create step; the browse step must carry it.
     */
    private String m_SnapshotSession;

    private PromptListRecyclerAdapter m_ItemListAdapter;
    /**
     * Filled by the create event; rows only appear after the browse that follows it, so a row
     * click finds this list already set.
     */
    private List<SnapshotField> m_SnapshotFields;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_prompt_list, container, false);
    }

    @Override
    public void onDestroyView() {
        m_EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent pdzContent, PdzReader reader, Bundle savedInstanceState) {
        // Registered before refresh() so that the events for the first load are received.
        m_EventBus.register(this);

        ShowPromptList promptList = gson.fromJson(reader.readMobileUI(pdzContent), ShowPromptList.class);
        m_SnapshotId = promptList.SnapshotId;

        m_SwipeRefreshLayout.setColorSchemeResources(R.color.primary_process, R.color.primaryDark_process);
        m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {


                Lifecycle.State currentState = getLifecycle().getCurrentState();
                // Refresh runs only while the lifecycle is CREATED, STARTED or RESUMED, for
                // example not once it is DESTROYED.
                boolean allowRefresh = Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED).contains(currentState);

                if (!allowRefresh) {
                    return;
                }

                // The layout has already set its refreshing flag, which refresh() would treat as
                // a load in progress; clear it for the call and show the indicator again after.
                m_SwipeRefreshLayout.setRefreshing(false);
                refresh();
                // The indicator stays on until the browse event for this caller arrives.
                m_SwipeRefreshLayout.setRefreshing(true);
            }
        });

        m_ItemListAdapter = new PromptListRecyclerAdapter(getActivity());

        m_RecyclerItems.setHasFixedSize(false);
        m_RecyclerItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        m_RecyclerItems.setItemAnimator(new DefaultItemAnimator());
        m_RecyclerItems.setAdapter(m_ItemListAdapter);

        m_ItemListAdapter.setOnItemClickListener(new PromptListRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(PromptListItem item) {

                ProcessFormData data = new ProcessFormData();
                // Each record entry becomes one non-list String element holding the value's text;
                // a null value gives an element with no values.
                for (Map.Entry entry : item.values.entrySet()) {
                    ProcessFormDataElement element = new ProcessFormDataElement();
                    if (entry.getValue() != null) {
                        element.processEngineValues.add(entry.getValue().toString());
                    }
                    element.isList = false;
                    element.dataType = "String";

                    // the entry key is the column number of the snapshot field
                    String colName = (String) entry.getKey();
                    // Example: key "2" selects m_SnapshotFields.get(2), and that field's name
                    // becomes the form key for this value.
                    int colNr = Integer.parseInt(colName);

                    List<SnapshotField> fields = ShowPromptListFragment.this.m_SnapshotFields;
                    SnapshotField field = fields.get(colNr);
                    data.form1.put(field.name, element);
                }

                // The fragment must be hosted by a BaseProcessActivity; the selection continues
                // the process with the action "SELECT".
                BaseProcessActivity activity = (BaseProcessActivity) getActivity();
                activity.continueActionClicked(activity.getProcessInstanceId(), "SELECT", false, data);

            }
        });

        refresh();
    }

    @Override
    public void refresh() {

        // A visible indicator counts as a load already running, so no second create job is
        // started.
        if (m_SwipeRefreshLayout.isRefreshing()) {
            return;
        }


        Bundle args = new Bundle();
        args.putString("Action", SnapshotSyncTask.ACTION_CREATE_SNAPSHOT);
        // The account comes from the process instance held by the base fragment.
        args.putString("AccountName", m_ProcessInstance.getAccount().getAndroidAccountId());
        args.putString(SnapshotSyncTask.EXTRA_SNAPSHOT_ID, this.m_SnapshotId);
        args.putString(SnapshotSyncTask.EXTRA_CALLER_ID, this.m_CallerId);

        // The job is tied to the CREATED lifecycle scope. A successful result is posted to the
        // bus, where the MAIN thread-mode subscribers below handle it, and a failure is shown as
        // an error notification.
        taskManager.newJob(getActivity(), new SnapshotSyncTask(getContext(), args))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseSnapshotEvent>() {
                    @Override
                    public void onExecutionFinished(BaseSnapshotEvent result) {
                        super.onExecutionFinished(result);
                        m_EventBus.post(result);
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        super.onExecutionFailed(t);
                        m_NotificationManager.newMessage()
                                .fromActivity(getActivity())
                                .withLevel(LogMessage.Level.ERROR)
                                .forThrowable(t)
                                .show();
                    }
                })
                .schedule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateSnapshotEvent e) {

        // Events from other callers sharing the bus are dropped.
        if (!Objects.equals(this.m_CallerId, e.CallerID)) {
            return;
        }

        ResponseCreateSnapshot response = e.data;
        m_SnapshotSession = response.snapshot;
        m_SnapshotFields = response.fields;

        Bundle args = new Bundle();
        args.putString("Action", SnapshotSyncTask.ACTION_BROWSE_SNAPSHOT);
        args.putString(SnapshotSyncTask.EXTRA_CALLER_ID, m_CallerId);
        args.putString("AccountName", m_ProcessInstance.getAccount().getAndroidAccountId());
        args.putString(SnapshotSyncTask.EXTRA_SNAPSHOT_SESSION, m_SnapshotSession);

        // Only visible fields contribute, as column-number strings; for example, columns 0
        // visible, 1 hidden and 2 visible give ["0", "2"].
        List<String> names = new ArrayList<>();
        for (SnapshotField field : e.data.fields) {
            if (field.visible)
                names.add(Integer.toString(field.column));
        }
        m_ItemListAdapter.setColumnNames(names);

        SnapshotBrowse browse = new SnapshotBrowse();
        // Each browse request carries a limit of 50.
        browse.limit = 50;
        args.putSerializable(SnapshotSyncTask.EXTRA_BROWSE, browse);

        // Scheduled like the create job, with its result posted back to the bus, where it arrives
        // as the BrowseSnapshotEvent handled below.
        taskManager.newJob(getActivity(), new SnapshotSyncTask(getContext(), args))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseSnapshotEvent>() {
                    @Override
                    public void onExecutionFinished(BaseSnapshotEvent result) {
                        super.onExecutionFinished(result);
                        m_EventBus.post(result);
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        super.onExecutionFailed(t);
                        m_NotificationManager.newMessage()
                                .fromActivity(getActivity())
                                .withLevel(LogMessage.Level.ERROR)
                                .forThrowable(t)
                                .show();
                    }
                })
                .schedule();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BrowseSnapshotEvent e) {
        if (!Objects.equals(this.m_CallerId, e.CallerID)) {
            return;
        }

        // Clearing the indicator lets refresh() start a new load again.
        m_SwipeRefreshLayout.setRefreshing(false);

        List<PromptListItem> items = new ArrayList<>();
        for (Map<String, Object> rec : e.data.records) {
            PromptListItem item = new PromptListItem(rec);
            items.add(item);
        }

        m_ItemListAdapter.addAll(items);

    }

    /**
     * Returns true; continuing instead goes through a row click, which calls continueActionClicked
     * itself.
     */
    @Override
    public boolean doNotShowContinueActions() {
        return true;
    }
}
