/*
 * Holds one process instance as listed by the server, with the actions it can be continued by;
 * ProcessInstanceStore.saveServerItems copies most of these fields into local entities.
 */
package ch.abacus.android.abainbox.services.sync.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A process instance on the server and the step it waits in.
 */
public class ProcessInstanceItem
{
    public String               result;
    public String               id;
    public String               name;
    public String               status;
    public String               last_error;
    public Integer              currentMandant;
    public Integer              storageMandant;
    public String               continueId;
    public String               continueResourceId;
    /**
     * For a known instance, only a false value has an effect in the store: it marks the local copy
     * read.
     */
    public boolean              unread;
    /**
     * Starts true, and the store copies it as is; only visible instances count as unread there.
     */
    public boolean              visible = true;
    public List<ContinueAction> continueActions = new ArrayList<>();

    public static class ContinueAction
    {
        public String  id;
        public String  caption;
        public boolean cancel;
        public boolean validationEnabled;
    }
}
