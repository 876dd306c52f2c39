/*
 * Reopens a process instance from the inbox. It loads the instance by the local Id of the
 * serialized InboxItem extra. On a fresh start it builds a Waiting event for that instance and
 * hands it to the base class's onEventMainThread, as if it had come from the server. Info, warning
 * and error texts all go to the same warning text view.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.databinding.ActivityContinueProcessBinding;
import ch.abacus.android.abainbox.activities.inbox.InboxItem;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.events.ProcessExecutionEvent;
import ch.abacus.android.abainbox.util.ProcessStatus;

/**
 * Shows the step a process instance of the inbox waits in (the "InboxItem" extra) with its
 * continue actions.
 */
public class ContinueProcessActivity extends BaseProcessActivity
{
    private ActivityContinueProcessBinding binding;

    @Override
    protected ViewBinding getLayoutBinding()
    {
        return ActivityContinueProcessBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate, so the views created during the base setup use
        // it.
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
        binding = (ActivityContinueProcessBinding) getBaseBinding();
        // Tells the base class which containers to use for the continue actions and for the step
        // fragment.
        setDynamicLayouts(binding.activityContinueProcessLayoutActions, binding.activityContinueProcessLayoutFragment);
        binding.activityContinueProcessCacheInfo.setVisibility(View.GONE);
        binding.activityContinueProcessWarning.setVisibility(View.GONE);
        InboxItem item = (InboxItem) getIntent().getSerializableExtra("InboxItem");
        ProcessInstance instance = item == null ? null : m_ProcessInstanceStore.load(item.Id);
        // A missing account, a missing extra or an Id that no longer loads ends here: the text
        // appears in the warning view and no event is sent.
        if (getAccount() == null || instance == null)
        {
            showError("Processinstance not found");
            return;
        }
        setTitle(instance.getName());
        // Only the first creation sends the event. After the activity is recreated from saved
        // state, it is not sent again.
        if (savedInstanceState == null)
        {
            // Shown as if the server had just answered that the instance waits in this step.
            ProcessExecutionEvent event = new ProcessExecutionEvent();
            // The event identifies the instance by account name and server id, not by the local Id
            // used for the lookup above.
            event.accountName = getAccount().getName();
            event.instanceId = instance.getIdOnServer();
            event.status = ProcessStatus.Waiting;
            onEventMainThread(event);
        }
    }

    @Override
    protected void showInfo(String text)
    {
        binding.activityContinueProcessWarning.setVisibility(View.VISIBLE);
        binding.activityContinueProcessWarning.setText(text);
    }

    @Override
    protected void showWarning(String text)
    {
        // Warnings and errors look exactly like info: same view, no distinction, and each new text
        // replaces the last.
        showInfo(text);
    }

    @Override
    protected void showError(String text)
    {
        showInfo(text);
    }
}
