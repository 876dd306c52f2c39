/*
 * Reads the type from a process instance's stored resource and maps it to one of three step
 * fragments, falling back to NotSupportedFragment. Each fragment gets the instance's local id as
 * its argument and loads the instance and resource again itself.
 */
package ch.abacus.android.abainbox.activities.peng;

import android.os.Bundle;

import ch.abacus.android.abainbox.activities.peng.datarecord.EditDataRecordFragment;
import ch.abacus.android.abainbox.activities.peng.showpdf.ShowPdfFragment;
import ch.abacus.android.abainbox.activities.peng.showpromptlist.ShowPromptListFragment;
import ch.abacus.android.abainbox.data.ProcessInstance;
import ch.abacus.android.abainbox.store.ProcessInstanceStore;

import com.google.gson.Gson;

import org.koin.java.KoinJavaComponent;

/**
 * Chooses the fragment for the step a process instance waits in, by the kind its resource names.
 */
public class ProcessFragmentFactory
{
    public BaseProcessActivityFragment newFragment(ProcessInstance instance)
    {
        String type = null;
        byte[] resource = KoinJavaComponent.get(ProcessInstanceStore.class).loadResource(instance);
        if (resource != null)
        {
            try
            {
                type = new PdzReader(resource).readContent(KoinJavaComponent.get(Gson.class)).type;
            }
            catch (Exception e)
            {
                // An unreadable archive, a missing content.json or malformed JSON all count as an
                // unknown type. They lead to NotSupportedFragment rather than an error.
                type = null;
            }
        }
        BaseProcessActivityFragment fragment;
        // The comparisons are case-sensitive and null-safe, so a null type matches none of them.
        if ("EditDataRecord".equals(type))
        {
            fragment = new EditDataRecordFragment();
        }
        else if ("ShowPdf".equals(type))
        {
            fragment = new ShowPdfFragment();
        }
        else if ("ShowPromptList".equals(type))
        {
            fragment = new ShowPromptListFragment();
        }
        else
        {
            fragment = new NotSupportedFragment();
        }
        Bundle args = new Bundle();
        // Passes the local id, not idOnServer, because BaseProcessActivityFragment loads the
        // instance from the store by this key.
        args.putLong(BaseProcessActivityFragment.ARG_PROCESS_INSTANCE_ID, instance.getId());
        fragment.setArguments(args);
        return fragment;
    }
}
