package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.base.BaseFragment;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.gson.Gson;

import org.koin.java.KoinJavaComponent;

import butterknife.ButterKnife;

/**
 * A step of a process shown in a {@link BaseProcessActivity}. The factory gives it the id of the
 * waiting process instance ("ProcessInstanceId"); its view is bound and then filled from the
 * instance's resource by {@link #initializeView}.
 */
public abstract class BaseProcessActivityFragment extends BaseFragment
{
    public static final String ARG_PROCESS_INSTANCE_ID = "ProcessInstanceId";

    protected ProcessInstance m_ProcessInstance;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_PROCESS_INSTANCE_ID))
        {
            return;
        }
        ProcessInstanceStore store = KoinJavaComponent.get(ProcessInstanceStore.class);
        m_ProcessInstance = store.load(args.getLong(ARG_PROCESS_INSTANCE_ID));
        byte[] resource = m_ProcessInstance == null ? null : store.loadResource(m_ProcessInstance);
        if (resource == null)
        {
            WidgetUtil.showError(getActivity(), "No resource for this process step");
            return;
        }
        Gson gson = KoinJavaComponent.get(Gson.class);
        PdzReader reader = new PdzReader(resource);
        try
        {
            initializeView(view, gson, reader.readContent(gson), reader, savedInstanceState);
        }
        catch (Exception e)
        {
            WidgetUtil.showException(getActivity(), e);
        }
    }

    protected abstract void initializeView(View view, Gson gson, PdzContent content, PdzReader reader, Bundle savedInstanceState);

    public AbaCliKAccount getAccount()
    {
        return ((BaseProcessActivity) getActivity()).getAccount();
    }

    /**
     * @return what the user entered, sent with the chosen continue action
     */
    public ProcessFormData getFormData()
    {
        return new ProcessFormData();
    }

    /**
     * @return false if the input is not complete; the fragment tells the user why
     */
    public boolean validate()
    {
        return true;
    }

    /**
     * @return true if the step is answered in the fragment itself rather than by continue buttons
     */
    public boolean doNotShowContinueActions()
    {
        return false;
    }
}
