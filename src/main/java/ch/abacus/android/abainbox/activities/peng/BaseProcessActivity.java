/*
 * Drives the screen for the current step of a process instance from ProcessExecutionEvent
 * messages. A finished status deletes the local instance and clears the screen. A waiting status
 * loads the instance, marks it read, shows the fragment made by ProcessFragmentFactory and
 * rebuilds the continue-action buttons. Pressing a button optionally validates the fragment, then
 * schedules a ProcessEngineSyncTask and posts its result event back on the EventBus. The instance
 * id and cancel action id are kept through recreation in the saved state bundle.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentTransaction;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik3.base.BaseActivity;
import ch.abacus.android.abainbox.data.ContinueAction;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.data.ProcessOutboxItem;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.InboxItemUpdatedEvent;
import ch.abacus.android.abainbox.events.ProcessExecutionEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.requestdata.RequestDataMarkAsRead;
import ch.abacus.android.abainbox.services.sync.InboxUploadSyncHandler;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.store.ProcessOutboxItemStore;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.koin.java.KoinJavaComponent;

/**
 * Base screen for one step of a process instance. It hosts a fragment for the current step and a
 * row of continue-action buttons, and reacts to ProcessExecutionEvent for its own account.
 * Subclasses must call setDynamicLayouts before any fragment or buttons are set. showInfo,
 * showWarning and showError do nothing here and are meant to be overridden.
 */
public class BaseProcessActivity extends BaseActivity {
    /**
     * These collaborators are package-private and come from Koin in the constructor.
     */
    EventBus m_EventBus;
    ProcessInstanceStore m_ProcessInstanceStore;
    ProcessOutboxItemStore m_ProcessOutboxItemStore;
    Gson m_Gson;
    ProcessFragmentFactory m_FragmentFactory;
    RequestBuilder m_RequestBuilder;
    AbaCliKAccountManager m_AbaClikAccountManager;
    TaskManager m_TaskManager;
    AbaClikNotificationManager m_NotificationManager;
    /**
     * Resolved from the AccountName extra in onCreate; onEventMainThread and continueActionClicked
     * dereference it.
     */
    private AbaCliKAccount m_Account;
    /**
     * Replaced by setFragment, and it stays set after the fragment is removed from the screen.
     */
    private BaseProcessActivityFragment m_Fragment;
    private ViewGroup m_LayoutContinueActions;
    private ViewGroup m_LayoutFragment;
    /**
     * Server id of the instance from the latest event; cleared on an error and when the process
     * finishes.
     */
    private String m_ProcessInstanceId;
    /**
     * Server id of the continue action flagged as cancel, or CANCEL when none is known.
     */
    private String m_ContinueActionIDCancel;

    public BaseProcessActivity() {
        this.m_EventBus = KoinJavaComponent.get(EventBus.class);
        this.m_ProcessInstanceStore = KoinJavaComponent.get(ProcessInstanceStore.class);
        this.m_ProcessOutboxItemStore = KoinJavaComponent.get(ProcessOutboxItemStore.class);
        this.m_Gson = KoinJavaComponent.get(Gson.class);
        this.m_FragmentFactory = KoinJavaComponent.get(ProcessFragmentFactory.class);
        this.m_RequestBuilder = KoinJavaComponent.get(RequestBuilder.class);
        this.m_AbaClikAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        this.m_TaskManager = KoinJavaComponent.get(TaskManager.class);
        this.m_NotificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setSupportActionBar(this.findViewById(R.id.activity_toolbar));
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // created lifetime, including while the screen is stopped.
        this.m_EventBus.register(this);
        this.m_Account = this.m_AbaClikAccountManager.loadBySystemAccountName(this.getIntent().getStringExtra("AccountName"));
        // Only the two ids are restored; the account is looked up again from the intent on each
        // creation.
        if (savedInstanceState != null) {
            this.m_ProcessInstanceId = savedInstanceState.getString("ProcessInstanceId");
            this.m_ContinueActionIDCancel = savedInstanceState.getString("ContinueActionIDCancel");
        }
    }

    @Override
    protected void onDestroy() {
        this.m_EventBus.unregister(this);
        super.onDestroy();
    }

    public AbaCliKAccount getAccount() {
        return this.m_Account;
    }

    public BaseProcessActivityFragment getFragment() {
        return this.m_Fragment;
    }

    public String getProcessInstanceId() {
        return this.m_ProcessInstanceId;
    }

    /**
     * The container is the view given to setDynamicLayouts, so that call has to come first.
     */
    public void setFragment(final BaseProcessActivityFragment fragment) {
        this.m_Fragment = fragment;
        final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(this.m_LayoutFragment.getId(), this.m_Fragment);
        // commitAllowingStateLoss lets the swap happen even after onSaveInstanceState; a swap made
        // then may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    public void setDynamicLayouts(final ViewGroup continueActionLayout, final ViewGroup fragmentLayout) {
        this.m_LayoutContinueActions = continueActionLayout;
        this.m_LayoutFragment = fragmentLayout;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ProcessInstanceId", this.m_ProcessInstanceId);
        outState.putString("ContinueActionIDCancel", this.m_ContinueActionIDCancel);
    }

    /**
     * Returns early for read instances, so repeated calls for one instance queue only one outbox
     * item. The local flag is saved and InboxItemUpdatedEvent posted first, then a Gson-serialized
     * mark-as-read request is stored as an outbox item, then an upload sync is requested to send
     * it. A missing account only shows the exception, and the outbox item stays stored.
     */
    protected void markAsRead(final ProcessInstance instance) {
        if (!instance.getUnread()) {
            return;
        }
        instance.setUnread(false);
        this.m_ProcessInstanceStore.update(instance);
        this.m_EventBus.post(new InboxItemUpdatedEvent(ProcessInstanceStore.TYPE, instance.getId()));
        // The request carries the storage mandant, while the outbox item is tagged with the
        // current mandant.
        final RequestDataMarkAsRead requestDataMarkAsRead = this.m_RequestBuilder.buildMarkAsRead(instance.getStorageMandant(), instance.getIdOnServer());
        final ProcessOutboxItem outboxItem = new ProcessOutboxItem();
        outboxItem.setAccount(instance.getAccount());
        outboxItem.setMandant(instance.getCurrentMandant());
        outboxItem.setResponseData(this.m_Gson.toJson(requestDataMarkAsRead));
        outboxItem.setItem(instance.getIdOnServer());
        this.m_ProcessOutboxItemStore.insert(outboxItem);
        try {
            this.m_AbaClikAccountManager.requestSync(this, instance.getAccount(), InboxUploadSyncHandler.class);
        }
        catch (AccountNotFoundException e) {
            WidgetUtil.showException(this, e);
        }
    }

    /**
     * Clears the layout and adds one button per continue action, in list order. The cancel id ends
     * up as the server id of the last action flagged cancel. It is not reset first, so when no
     * action is flagged it keeps its prior value, and only a blank value becomes CANCEL. Example:
     * actions A and B with only B flagged give two buttons and a cancel id equal to B's server id.
     */
    protected void initContinueActionButtons(final ViewGroup layoutButtons, final ProcessInstance instance) {
        layoutButtons.removeAllViews();
        if (instance.getContinueActions() != null) {
            for (final ContinueAction action : instance.getContinueActions()) {
                final ContinueActionButton button = new ContinueActionButton(this, instance, action);
                layoutButtons.addView(button);
                if (action.getCancel()) {
                    this.m_ContinueActionIDCancel = action.getIdOnServer();
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The ids come from the button, captured when it was built, rather than
                        // from the current instance.
                        BaseProcessActivity.this.continueActionClicked(button.getProcessInstanceID(), button.getContinueActionID(), button.isValidationEnabled());
                    }
                });
            }
        }
        if (StringUtil.isBlank(this.m_ContinueActionIDCancel)) {
            this.m_ContinueActionIDCancel = "CANCEL";
        }
    }

    protected void removeContinueActionButtons() {
        // Uses the layout given to setDynamicLayouts, so that call has to come before this.
        this.m_LayoutContinueActions.removeAllViews();
    }

    /**
     * A null event clears both ids. A real event sets the instance id and resets the cancel id to
     * CANCEL, which initContinueActionButtons may later replace.
     */
    protected void storeProcessInstanceInfo(final ProcessExecutionEvent event) {
        if (event == null) {
            this.m_ProcessInstanceId = null;
            this.m_ContinueActionIDCancel = null;
        }
        else {
            this.m_ProcessInstanceId = event.instanceId;
            this.m_ContinueActionIDCancel = "CANCEL";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ProcessExecutionEvent event) {
        // Events for other accounts are ignored.
        if (!this.m_Account.getName().equals(event.accountName)) {
            return;
        }
        // An error text wins over the status: the fragment is removed, the stored ids are cleared
        // and showError is called.
        if (!StringUtil.isBlank(event.getErrorText())) {
            if (this.m_Fragment != null) {
                final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                ft.remove(this.m_Fragment);
                ft.commitAllowingStateLoss();
            }
            this.storeProcessInstanceInfo(null);
            this.showError(event.getErrorText());
            return;
        }
        this.storeProcessInstanceInfo(event);
        // Finished: the ids are cleared and the local copy is deleted if present, before the
        // finished message is shown.
        if (event.status.isFinished()) {
            this.storeProcessInstanceInfo(null);
            final ProcessInstance instance = this.m_ProcessInstanceStore.loadByServerId(this.m_Account, event.instanceId);
            if (instance != null) {
                this.m_ProcessInstanceStore.delete(instance);
            }
            this.showProcessFinished("Process is finished");
        }
        else if (event.status.isWaiting()) {
            // Waiting: a missing local instance is an error, and an instance that is no longer
            // visible is treated as done for this user.
            final ProcessInstance instance = this.m_ProcessInstanceStore.loadByServerId(this.m_Account, event.instanceId);
            if (instance == null) {
                this.showError("Processinstance not found");
                return;
            }
            if (!instance.getVisible()) {
                this.showProcessFinished("You are done with this process");
                return;
            }
            this.markAsRead(instance);
            // setFragment assigns m_Fragment first, so the checks below test the new fragment;
            // NotSupportedFragment and fragments returning true from doNotShowContinueActions get
            // no buttons.
            this.setFragment(this.m_FragmentFactory.newFragment(instance));
            if (this.m_Fragment instanceof NotSupportedFragment) {
                this.removeContinueActionButtons();
            }
            else if (this.m_Fragment.doNotShowContinueActions()) {
                this.removeContinueActionButtons();
            }
            else {
                this.initContinueActionButtons(this.m_LayoutContinueActions, instance);
            }
        }
        else {
            // Any status that is neither finished nor waiting is reported by name through
            // showError.
            this.showError("Unknown ProcessStatus: " + event.status.toString());
        }
    }

    /**
     * Shows the message, removes the buttons and removes the fragment from the screen, if one was
     * set.
     */
    protected void showProcessFinished(final String message) {
        this.showInfo(message);
        this.removeContinueActionButtons();
        if (this.m_Fragment != null) {
            final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.remove(this.m_Fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Takes the form data from the current fragment, so m_Fragment must be non-null when this
     * overload is used.
     */
    public void continueActionClicked(final String processInstanceId, final String continueAction, final boolean validate) {
        this.continueActionClicked(processInstanceId, continueAction, validate, this.m_Fragment.getFormData());
    }

    public void continueActionClicked(final String processInstanceId, final String continueAction, final boolean validate, final ProcessFormData formData) {
        // Validation runs only when it is requested and a fragment exists; a failed validation
        // sends nothing.
        if (validate && this.m_Fragment != null && !this.m_Fragment.validate()) {
            return;
        }
        final Bundle args = new Bundle();
        args.putString("AccountName", this.m_Account.getName());
        args.putString("Action", ProcessEngineSyncTask.ACTION_CONTINUE_PROCESS);
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_INSTANCE_SERVER_ID, processInstanceId);
        args.putString(ProcessEngineSyncTask.EXTRA_CONTINUE_ACTION, continueAction);
        args.putSerializable(ProcessEngineSyncTask.EXTRA_FORM_DATA, formData);
        // The job runs with LifecycleScope.CREATED. Its result is posted on the EventBus, and a
        // failure shows an error-level message built from the throwable.
        this.m_TaskManager.newJob(this, new ProcessEngineSyncTask(this, args)).inScope(TaskManager.LifecycleScope.CREATED).notify(new AbstractExecutionListener<BaseAccountEvent>() {
            @Override
            public void onExecutionFinished(final BaseAccountEvent result) {
                super.onExecutionFinished(result);
                BaseProcessActivity.this.m_EventBus.post(result);
            }

            @Override
            public void onExecutionFailed(final Throwable ex) {
                super.onExecutionFailed(ex);
                BaseProcessActivity.this.m_NotificationManager.newMessage().fromActivity(BaseProcessActivity.this).withLevel(LogMessage.Level.ERROR).forThrowable(ex).show();
            }
        }).schedule();
    }

    protected void showInfo(final String text) {
    }

    protected void showWarning(final String text) {
    }

    protected void showError(final String text) {
    }

    protected int getThemeId() {
        return R.style.activityTheme_section_process;
    }

    /**
     * Holds the ids its click sends.
     */
    private class ContinueActionButton extends AppCompatButton
    {
        private final String processInstanceID;
        private final String continueActionID;
        private final boolean cancel;
        private final boolean validationEnabled;

        public ContinueActionButton(final Context context, final ProcessInstance instance, final ContinueAction continueAction) {
            // The dialog button style is applied through a ContextThemeWrapper, with defStyleAttr
            // 0; NO_ID leaves the generated buttons without an id.
            super(new ContextThemeWrapper(context, R.style.buttonStyle_dialog), null, 0);
            this.setId(View.NO_ID);
            this.setText(continueAction.getCaption());
            this.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            this.processInstanceID = instance.getIdOnServer();
            this.continueActionID = continueAction.getIdOnServer();
            this.cancel = continueAction.getCancel();
            this.validationEnabled = continueAction.getValidationEnabled();
        }

        public String getProcessInstanceID() {
            return this.processInstanceID;
        }

        public String getContinueActionID() {
            return this.continueActionID;
        }

        public boolean isCancel() {
            return this.cancel;
        }

        public boolean isValidationEnabled() {
            return this.validationEnabled;
        }
    }
}
