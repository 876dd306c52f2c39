package ch.abacus.android.abainbox.events;

import ch.abacus.android.abainbox.services.peng.data.DeviceProcessOutput;
import ch.abacus.android.abainbox.util.ProcessStatus;

import java.util.Date;

/**
 * Output of a device process run with the LOAD operation, fresh or from the cache.
 */
public class ProcessOperationLoadEvent extends BaseAccountEvent
{
    public String              definitionId;
    public String              instanceId;
    public ProcessStatus       status;
    public DeviceProcessOutput output;
    public boolean             dataFromCache;
    public Date                cachedAt;
}
