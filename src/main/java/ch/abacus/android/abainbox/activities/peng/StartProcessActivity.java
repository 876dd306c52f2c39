/*
 * Starts a new process instance from a stored process definition. It looks up the definition by
 * the server id extra for the current account and, on a fresh start, schedules a
 * ProcessEngineSyncTask with the start action. The task's resulting account event is posted on the
 * activity's event bus, and failures are reported through the notification manager. Info, warning
 * and error texts all go to one warning view.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.databinding.ActivityStartProcessBinding;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.message.LogMessage;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

/**
 * Starts the process named by the EXTRA_PROCESS_DEFINITION_SERVER_ID extra for the account of the
 * "AccountName" extra and shows the step it waits in.
 */
public class StartProcessActivity extends BaseProcessActivity
{
    private ActivityStartProcessBinding binding;

    @Override
    protected ViewBinding getLayoutBinding()
    {
        return ActivityStartProcessBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
        binding = (ActivityStartProcessBinding) getBaseBinding();
        setDynamicLayouts(binding.activityStartProcessLayoutActions, binding.activityStartProcessLayoutFragment);
        binding.activityStartProcessCacheInfo.setVisibility(View.GONE);
        binding.activityStartProcessWarning.setVisibility(View.GONE);
        // Without an account nothing can be looked up or started, so the activity closes at once
        // without showing a message.
        if (getAccount() == null)
        {
            finish();
            return;
        }
        String definitionId = getIntent().getStringExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID);
        ProcessDefinition definition = KoinJavaComponent.get(ProcessDefinitionStore.class).loadByServerId(getAccount(), definitionId);
        // An id with no stored definition for this account ends with the error text, and no
        // process is started.
        if (definition == null)
        {
            showError("Processdefinition not found");
            return;
        }
        setTitle(definition.getName());
        binding.activityStartProcessDescription.setText(definition.getName());
        // Only the first creation starts the process, so recreating the activity does not start a
        // second instance.
        if (savedInstanceState == null)
        {
            startProcess(definition);
        }
    }

    private void startProcess(ProcessDefinition definition)
    {
        Bundle args = new Bundle();
        // The task's arguments carry the Android account id, the start action and the definition's
        // server id.
        args.putString("AccountName", getAccount().getAndroidAccountId());
        args.putString("Action", ProcessEngineSyncTask.ACTION_START_PROCESS);
        args.putString(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, definition.getIdOnServer());
        final EventBus eventBus = m_EventBus;
        m_TaskManager.newJob(this, new ProcessEngineSyncTask(this, args)).inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<BaseAccountEvent>()
                {
                    @Override
                    public void onExecutionFinished(BaseAccountEvent result)
                    {
                        super.onExecutionFinished(result);
                        // Posting the result hands it to the bus's subscribers instead of handling
                        // it inside the listener.
                        eventBus.post(result);
                    }

                    @Override
                    public void onExecutionFailed(Throwable ex)
                    {
                        super.onExecutionFailed(ex);
                        // A failure is shown as an error notification tied to this activity, and
                        // nothing is posted to the bus in that case.
                        m_NotificationManager.newMessage().fromActivity(StartProcessActivity.this).withLevel(LogMessage.Level.ERROR).forThrowable(ex).show();
                    }
                }).schedule();
    }

    @Override
    protected void showInfo(String text)
    {
        binding.activityStartProcessWarning.setVisibility(View.VISIBLE);
        binding.activityStartProcessWarning.setText(text);
    }

    @Override
    protected void showWarning(String text)
    {
        showInfo(text);
    }

    @Override
    protected void showError(String text)
    {
        // All three levels share one view, so a later message overwrites an earlier one.
        showInfo(text);
    }
}
