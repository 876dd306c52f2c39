/*
 * Passes "processreport" to AbstractFileStore as the name of this store; all behaviour is
 * inherited.
 */
package ch.abacus.android.abainbox.store;

import android.content.Context;

/**
 * Reports made by device processes.
 */
public class ProcessReportFileStore extends AbstractFileStore
{
    public ProcessReportFileStore(Context context)
    {
        super(context, "processreport");
    }
}
