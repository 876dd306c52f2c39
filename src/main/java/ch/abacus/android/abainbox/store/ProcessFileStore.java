/*
 * File store for the resources of waiting process instances, built with the name "process".
 */
package ch.abacus.android.abainbox.store;

import android.content.Context;

/**
 * Resources of waiting process instances.
 */
public class ProcessFileStore extends AbstractFileStore
{
    public ProcessFileStore(Context context)
    {
        super(context, "process");
    }
}
