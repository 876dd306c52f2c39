/*
 * Base for server jobs run through the concurrent Task interface: the constructor keeps a context
 * and the job's extras, execute stores the callbacks so isCancelled can ask them, and
 * initCommunication opens a CommunicationState for the account named under "AccountName" in the
 * extras. callServer sends a payload, usually built by the RequestBuilder, with that state through
 * CommunicationUtil's polling call. The account manager, request builder and communication helper
 * are looked up from Koin when the object is created.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * A job that talks to the server for the account named by the "AccountName" extra. Subclasses
 * call {@link #execute} first, then open a session with {@link #initCommunication}.
 */
public abstract class BaseSyncTask<T> implements Task<T>
{
    protected final Context m_Context;
    private final Bundle    m_Extras;
    private TaskCallbacks   m_Callbacks;

    protected AbaCliKAccountManager m_AbaClikAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    protected RequestBuilder        m_RequestBuilder        = KoinJavaComponent.get(RequestBuilder.class);
    private final CommunicationUtil m_Communication         = KoinJavaComponent.get(CommunicationUtil.class);

    public BaseSyncTask(Context context, Bundle extras)
    {
        // The application context is kept when there is one, so a job started from an activity
        // does not hold on to that activity.
        m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        m_Extras = extras;
    }

    @Override
    public T execute(TaskCallbacks callbacks) throws Exception
    {
        // Subclasses must call this first; without it isCancelled stays false for the whole job.
        m_Callbacks = callbacks;
        return null;
    }

    public Bundle getExtras()
    {
        return m_Extras;
    }

    protected boolean isCancelled()
    {
        // False before execute ran or when it was given no callbacks.
        return m_Callbacks != null && m_Callbacks.isCancelled();
    }

    /**
     * Opens a session on the server for the account of the job.
     */
    protected CommunicationState initCommunication() throws Exception
    {
        // The extras must hold the account name under "AccountName"; a null Bundle fails here.
        return m_Communication.newCommunicationState(m_Context, m_Extras.getString("AccountName"));
    }

    protected <R> Pair<HttpHeaders, R> callServer(CommunicationState state, MultiValueMap<String, Object> payload, Class<R> resultClass) throws Exception
    {
        return m_Communication.callServerWithPolling(state, payload, resultClass);
    }
}
