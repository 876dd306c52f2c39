/*
 * Shows the self-service "my data" list for one account: the server's "ESS_Overview" process
 * output becomes one row per child schema, with absences and balance rows added after them.
 * onViewCreated loads m_Account from the "AccountName" argument, fills the adapter from the cached
 * process output, registers on the EventBus and schedules a load job for that process. The job's
 * result is posted back to the EventBus, and the ProcessOperationLoadEvent handler rebuilds the
 * data-record rows and may show the edit action. A swipe refresh requests an account sync and
 * restarts the job, and a SyncFinishedEvent restarts it again.
 */
package ch.abacus.android.abainbox.activities.ess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abaclik3.modules.absences.AbsencesListActivity;
import ch.abacus.android.abainbox.activities.ess.balance.EssBalancesActivity;
import ch.abacus.android.abainbox.activities.ess.mydata.EssMyDataActivity;
import ch.abacus.android.abainbox.data.CachedProcessData;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.ProcessOperationLoadEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;
import ch.abacus.android.abainbox.services.sync.InboxConfigSyncHandler;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.store.CachedProcessDataStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

public class EssFragmentMyData extends BaseFragment {

    /**
     * These services are taken from Koin when the fragment instance is constructed, so they are
     * set before any lifecycle callback runs.
     */
    CommunicationUtil m_CommunicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    ProcessDefinitionStore m_ProcessDefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);
    CachedProcessDataStore m_CachedProcessDataStore = KoinJavaComponent.get(CachedProcessDataStore.class);
    Gson m_Gson = KoinJavaComponent.get(Gson.class);
    TaskManager m_TaskManager = KoinJavaComponent.get(TaskManager.class);
    AbaCliKAccountManager m_AccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    EventBus m_EventBus = KoinJavaComponent.get(EventBus.class);
    AbaClikNotificationManager m_NotificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    /**
     * Set in onViewCreated and read by every later method, so nothing below may run before the
     * view is created.
     */
    protected AbaCliKAccount m_Account;
    @BindView(R.id.fragment_ess_mydata_swipe_refresh_layout)
    SwipeRefreshLayout m_SwipeRefreshLayout;
    @BindView(R.id.fragment_ess_mydata_recycler_view)
    RecyclerView m_RecyclerView;
    /**
     * Built once per view, and the later event handlers change its rows in place.
     */
    EssRecyclerAdapter m_RecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ess_mydata, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The pager sets this argument, so getArguments() must not be null here.
        final String accountName = getArguments().getString("AccountName");
        m_Account = m_AccountManager.loadBySystemAccountName(accountName);

        // Must come after m_Account is loaded, because the adapter's rows depend on the account's
        // self-service functions and cached data.
        m_RecyclerAdapter = newRecyclerAdapter();

        m_RecyclerView.setHasFixedSize(false);
        m_RecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        m_RecyclerView.setAdapter(m_RecyclerAdapter);

        // Registered with the view and unregistered in onDestroyView, so event handlers that touch
        // the views only run while those views exist.
        m_EventBus.register(this);

        m_SwipeRefreshLayout.setColorSchemeResources(R.color.accent_ess, R.color.primaryDark_ess);
        m_SwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes only while the lifecycle is CREATED, STARTED or RESUMED, so a swipe
                // while INITIALIZED or DESTROYED is ignored.
                if (Arrays.asList(Lifecycle.State.CREATED, Lifecycle.State.STARTED, Lifecycle.State.RESUMED).contains(getLifecycle().getCurrentState())) {
                    refresh();
                }
            }
        });

        startMyDataProcess();
    }

    @Override
    public void onDestroyView() {
        m_EventBus.unregister(this);

        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Also reached from code that is not a swipe, so the spinner is turned on here if the
        // gesture has not already done so.
        if (!m_SwipeRefreshLayout.isRefreshing()) {
            m_SwipeRefreshLayout.setRefreshing(true);
        }

        // Without a network the sync and the process load are both skipped and the spinner is
        // stopped at once.
        if (!AbacusConnector.isNetworkAvailable(getActivity())) {
            WidgetUtil.showError(getActivity(), getResources().getString(ch.abacus.abaclik3.R.string.error_no_network));
            m_SwipeRefreshLayout.setRefreshing(false);

            return;
        }
        try {
            // A missing account only shows the exception, and the process load below still starts.
            m_AccountManager.requestSync(getActivity(), m_Account, InboxConfigSyncHandler.class, InboxSyncEssDossierDocumentsHandler.class);
        } catch (AccountNotFoundException e) {
            WidgetUtil.showException(getActivity(), e);
        }
        // Stops the spinner after 20 seconds if neither event handler has done so by then, and
        // skips the call while the layout field is null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_SwipeRefreshLayout != null) {
                    m_SwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 20000L);

        startMyDataProcess();
    }

    private EssRecyclerAdapter newRecyclerAdapter() {
        final EssRecyclerAdapter recyclerAdapter = new EssRecyclerAdapter(getActivity());

        // Get selfServiceFunctions
        final boolean canBrowseData = m_AccountManager.getSelfServiceFunction(
                m_Account, SelfServiceFunction.employeeDataBrowse, true);

        // MyData
        if (canBrowseData) {
            // Fills the list from the last cached output of the overview process, so rows appear
            // before the network load finishes.
            final ProcessDefinition definition = m_ProcessDefinitionStore.loadSystemProcess(m_Account, "ESS_Overview");
            if (definition != null) {
                final String identifier = definition.getIdOnServer();
                final CachedProcessData cache = m_CachedProcessDataStore.load(m_Account, identifier);
                if (cache != null) {
                    try {
                        // As we know the schema of data forms, we can just deserialize to a specific type.
                        // Cache data is decoded as UTF-8.
                        DeviceProcessOutput processOutput = m_Gson.fromJson(new String(cache.getData(), StandardCharsets.UTF_8), DeviceProcessOutput.class);
                        // Only the direct child schemas of the root become rows, and deeper
                        // schemas are not listed here.
                        ProcessDataRecord datarecord = processOutput.datarecord;
                        if (datarecord != null && datarecord.Schema != null && datarecord.Schema.ChildSchemas != null) {
                            // For child schemas A, B and C: i=2 adds C to the empty list, i=1
                            // inserts B at 0 giving B,C, and i=0 gives A,B,C, which is the schema
                            // order.
                            for (int i = datarecord.Schema.ChildSchemas.size() - 1; i >= 0; i--) { // Backwards loop, items are inserted at the top
                                ProcessDataSchema schema = datarecord.Schema.ChildSchemas.get(i);
                                // A path such as "Root.Addr" joins the root schema ID and the
                                // child schema ID, and the same key is used to find and update
                                // rows later.
                                String path = datarecord.Schema.ID + "." + schema.ID;
                                final List<ProcessDataValues> values = datarecord.getValues(path);
                                // A null value list counts as 0, and a schema without a Relation
                                // always shows 0 even if values exist.
                                long count = values == null ? 0 : values.size();
                                if (schema.Relation == null) { // no count for schemas without relation
                                    count = 0;
                                }
                                EssDataRecordItem dataRecordItem = new EssDataRecordItem(schema.DisplayName, datarecord, path, count);

                                if(recyclerAdapter.getItemCount() == 0) {
                                    recyclerAdapter.add(dataRecordItem);
                                } else {
                                    recyclerAdapter.add(0, dataRecordItem);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure only shows the exception, and any rows added before it
                        // stay in the adapter.
                        WidgetUtil.showException(getActivity(), e);
                    }
                }
            }
        }

        // Unlike employeeDataBrowse, which defaults to true, absence browsing defaults to false
        // when the account gives no setting.
        final boolean canBrowseAbsences = m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.absencesBrowse, false);
        if(canBrowseAbsences) {
            final EssApprovalItem approvalItem = new EssApprovalItem(getString(R.string.absences));
            // These are appended after the data-record rows are built, so they appear below them.
            recyclerAdapter.add(approvalItem);
            final EssBalancesItem balancesItem = new EssBalancesItem(getString(R.string.label_ess_balance_overview));
            recyclerAdapter.add(balancesItem);
        }

        recyclerAdapter.setOnItemClickListener(new EssRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(EssItem item) {
                // The cases use the items' type ids: 4 for data records, 5 for balances, 3 for
                // EssProcessItem and 2 for absences. Any other type does nothing when clicked.
                switch (item.getTypeId()) {
                    case 4: // Start MyData
                        startMyData((EssDataRecordItem) item);
                        break;
                    case 5: // Start Balance overview
                        startEssBalances();
                        break;
                    case 3: // Start other process
                        startEssProcess((EssProcessItem) item);
                        break;
                    case 2: // Absences
                        startAbsences();
                        break;
                    default:
                        // nothing to do
                }
            }
        });

        return recyclerAdapter;
    }

    private void startMyData(EssDataRecordItem item) {
        Intent intent = new Intent(getActivity(), EssMyDataActivity.class);
        // Passes the whole data record and the row's path, so the detail screen can show that
        // schema without loading it again.
        intent.putExtra("AccountName", m_Account.getAndroidAccountId());
        intent.putExtra("ProcessDataRecord", item.dataRecord);
        intent.putExtra("Path", item.path);
        startActivity(intent);
        ViewUtil.applyTransitionsDrillDown(getActivity());
    }

    private void startEssProcess(EssProcessItem item) {
        Intent intent = new Intent(getActivity(), item.getActivityClass());
        intent.putExtra("AccountName", m_Account.getAndroidAccountId());
        intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, item.getIdOnServer());
        startActivityForResult(intent, Constants.REQUEST_START_ESS_PROCESS);
        ViewUtil.applyTransitionsDrillDown(getActivity());
    }

    private void startAbsences() {
        AbsencesListActivity.Companion.startActivity(getActivity());
    }

    private void startEssBalances() {
        startActivity(EssBalancesActivity.makeIntent(requireActivity(), m_Account));
        ViewUtil.applyTransitionsDrillDown(requireActivity());
    }

    private void startMyDataProcess() {
        // If the overview process is not stored for the account, no load starts and the spinner is
        // left to other code to clear.
        final ProcessDefinition definition = m_ProcessDefinitionStore.loadSystemProcess(m_Account, "ESS_Overview");
        if (definition == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
        bundle.putString("AccountName", m_Account.getName());
        bundle.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, definition.getIdOnServer());
        bundle.putString(ProcessEngineSyncTask.EXTRA_OPERATION, Constants.OPERATION_LOAD);

        // The job is tied to the CREATED lifecycle scope of the activity.
        m_TaskManager.newJob(getActivity(), new ProcessEngineSyncTask(getContext(), bundle))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseAccountEvent>() {
                    @Override
                    public void onExecutionFinished(BaseAccountEvent exec) {
                        super.onExecutionFinished(exec);
                        // The result is posted as-is, and it reaches whichever subscriber below
                        // matches its runtime type, such as the ProcessOperationLoadEvent handler.
                        EssFragmentMyData.this.m_EventBus.post(exec);
                    }

                    @Override
                    public void onExecutionFailed(Throwable t) {
                        super.onExecutionFailed(t);
                        // A failure is only shown as an error notification, and no event is
                        // posted.
                        m_NotificationManager.newMessage()
                                .fromActivity(EssFragmentMyData.this.getActivity())
                                .withLevel(LogMessage.Level.ERROR)
                                .forThrowable(t)
                                .show();
                    }
                })
                .schedule();
    }

    /**
     * Returns true as soon as this schema, any of its fields, or any descendant schema (checked
     * recursively) names a system process for add, edit or additionals. A tree whose only
     * non-blank entry is one child field's edit process still returns true.
     */
    private boolean containsSystemProcesses(ProcessDataSchema schema) {
        if (!schema.getSystemProcessAdditionals().isEmpty()) {
            return true;
        }
        if (!StringUtil.isBlank(schema.getSystemProcessAdd())) {
            return true;
        }
        if (!StringUtil.isBlank(schema.getSystemProcessEdit())) {
            return true;
        }
        for (ProcessDataFieldInfo field : schema.Fields) {
            if (!StringUtil.isBlank(field.getSystemProcessAdd())) {
                return true;
            }
            if (!StringUtil.isBlank(field.getSystemProcessEdit())) {
                return true;
            }
        }
        if (schema.getChildSchemaCount() > 0) {
            for (ProcessDataSchema childSchema : schema.ChildSchemas) {
                if (containsSystemProcesses(childSchema)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessOperationLoadEvent event) {
        // The spinner is cleared for every load event, before the check that the event belongs to
        // the overview process.
        m_SwipeRefreshLayout.setRefreshing(false);

        final ProcessDefinition definition = m_ProcessDefinitionStore.loadSystemProcess(m_Account, "ESS_Overview");
        if (definition == null) {
            return;
        }
        // Load events for other process definitions are ignored beyond clearing the spinner.
        if (definition.getIdOnServer().equals(event.definitionId) == false) { // Just evaluate MyData
            return;
        }

        final boolean canBrowseData = m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.employeeDataBrowse, true);

        String path;
        ProcessDataRecord datarecord = event.output.datarecord;

        // Called with 4, the same type id that data-record rows have, before the rows are rebuilt.
        m_RecyclerAdapter.removeItems(4);

        if (canBrowseData && datarecord != null && datarecord.Schema != null && datarecord.Schema.ChildSchemas != null) {
            for (int i = datarecord.Schema.ChildSchemas.size() - 1; i >= 0; i--) { // Backwards loop, items are inserted at the top
                ProcessDataSchema schema = datarecord.Schema.ChildSchemas.get(i);
                path = datarecord.Schema.ID + "." + schema.ID;
                final List<ProcessDataValues> values = datarecord.getValues(path);
                int count = values == null ? 0 : values.size();
                if (schema.Relation == null) { // no count for schemas without relation
                    count = 0;
                }

                // Rows are matched by path, so a schema that is already listed is updated in place
                // and redrawn instead of being inserted again.
                EssItem item = m_RecyclerAdapter.findDataRecordItem(path);
                if (item == null) {
                    item = new EssDataRecordItem(schema.DisplayName, datarecord, path, count);

                    if(m_RecyclerAdapter.getItemCount() == 0) {
                        m_RecyclerAdapter.add(item);
                    } else {
                        m_RecyclerAdapter.add(0, item);
                    }
                } else {
                    ((EssDataRecordItem) item).update(schema.DisplayName, datarecord, path, count);
                    m_RecyclerAdapter.notifyItemChanged(m_RecyclerAdapter.indexOf(item));
                }
            }

            // Remove data record items whose schema is no longer part of the data record
            for (EssDataRecordItem dataRecordItem : m_RecyclerAdapter.getDataRecordItems()) {
                // Drops rows whose path no longer resolves to a schema in the new record, for
                // example after a child schema is removed on the server.
                if (datarecord.getSchema(dataRecordItem.path) == null) {
                    m_RecyclerAdapter.remove(dataRecordItem);
                }
            }
        }

        // The edit action is only ever made visible here, and only when modification is allowed
        // and no schema in the tree names a system process.
        final boolean canModify = m_AccountManager.getSelfServiceFunction(m_Account, SelfServiceFunction.employeeDataModify, true);
        if (canModify) {
            if (datarecord != null && datarecord.Schema != null && containsSystemProcesses(datarecord.Schema) == false) {
                // The host activity must be an EssActivity, and the menu is null until that
                // activity has created it, in which case nothing is shown.
                final Menu menu = ((EssActivity) getActivity()).getMenu();
                if (menu != null) {
                    menu.findItem(R.id.action_edit).setVisible(true);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        // A finished sync clears the spinner and then loads the overview process again, so the
        // list shows the synced data.
        m_SwipeRefreshLayout.setRefreshing(false);

        startMyDataProcess();
    }

}
