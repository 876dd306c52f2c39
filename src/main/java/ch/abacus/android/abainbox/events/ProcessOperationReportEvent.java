package ch.abacus.android.abainbox.events;

import java.io.File;
import java.util.Date;

/**
 * Report of a device process run with the REPORT operation, fresh or from the cache.
 */
public class ProcessOperationReportEvent extends BaseAccountEvent
{
    public String  definitionId;
    public File    reportFile;
    public boolean dataFromCache;
    public Date    cachedAt;
}
