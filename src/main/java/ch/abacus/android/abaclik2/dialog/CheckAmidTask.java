/*
 * Checks on a background task whether the server behind an AMID offers an API version this app
 * supports, and reports the outcome as an integer code. execute resolves the AMID to the client's
 * base URL, loads the server's API entries and asks SemVerMatcher for the latest "clik" entry
 * matching the supported versions. The result is 1 when such an entry exists, -1 when none
 * matches, and 0 when authentication fails. Any other exception propagates to the task framework.
 */
package ch.abacus.android.abaclik2.dialog;

import android.content.Context;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;
import ch.abacus.api.impl.discovery.v1.SemVerMatcher;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public class CheckAmidTask extends BaseTask<Integer> {

    /**
     * Both helpers are resolved from Koin when the task is constructed.
     */
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);

    private final Context context;
    private final String amid;

    public CheckAmidTask(Context context, String amid) {
        super(context);
        this.context = context;
        this.amid = amid;
    }

    @Override
    public Integer execute(TaskCallbacks callbacks) throws Exception {
        try {
            // Check if AMID supports minimum API version
            List<APIEntry> entries = AbacusAccountSync.getApiEntries(communicationUtil.getClientEntry(context, amid).url);
            return SemVerMatcher.selectLatest("clik", ApiHelper.SUPPORTED_APIS.get("clik").keySet(), 0, entries) != null ? 1 : -1;
        } catch (AuthenticationException e) {
            // there exists no valid account for the amid/mid combination
            return 0;
        }
    }

}
