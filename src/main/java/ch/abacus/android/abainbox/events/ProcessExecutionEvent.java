package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.util.ProcessStatus;

/**
 * A process has been started or continued on the server.
 */
public class ProcessExecutionEvent extends BaseAccountEvent
{
    public String        definitionId;
    public String        instanceId;
    public ProcessStatus status;
}
