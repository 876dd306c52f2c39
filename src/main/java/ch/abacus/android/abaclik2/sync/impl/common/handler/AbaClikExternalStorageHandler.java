/*
 * Sync handler that, for an account with a signing service, goes through the account's items
 * waiting for upload and has PdfSigner store each item's files and a signed PDF of them. A signing
 * failure on one item is logged and the loop moves on to the next item. Each stored item counts as
 * one update in the sync result.
 */
package ch.abacus.android.abaclik2.sync.impl.common.handler;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.message.LogMessage;

import org.koin.java.KoinJavaComponent;

/**
 * Puts the files of the account's items that wait for upload on the signing service's external
 * storage, with a signed PDF of them (see {@link PdfSigner}).
 */
public class AbaClikExternalStorageHandler extends RestSyncHandler {

    /**
     * Looked up from Koin once per handler instance.
     */
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    public PdfSigner pdfSigner = KoinJavaComponent.get(PdfSigner.class);

    @Override
    public void onPerformSync(Context context, SyncHandler.Params params, SyncResult syncResult, ExecutionContext exeCtx) throws Exception {
        // Accounts that are missing, deleted, local or without signing URLs end the sync here
        // without touching any item.
        if (!PdfSigner.isServiceAvailable(context, params.abaclikAccount, accountManager, preferenceManager)) {
            exeCtx.log(LogMessage.Level.VERBOSE, "no signing service for this account");
            return;
        }
        for (Item item : itemManager.loadItems(itemManager.loadItemsToUpload(params.abaclikAccount, new ItemFilter()))) {
            // Checked before each item, so items already stored stay stored and the rest wait for
            // a later sync.
            if (exeCtx.isCancelled()) {
                return;
            }
            if (!PdfSigner.needsToSign(item)) {
                continue;
            }
            // Only SigningException is caught here; any other exception leaves onPerformSync and
            // stops the remaining items.
            try {
                pdfSigner.persistPdf(context, item);
                syncResult.stats.numUpdates++;
            } catch (SigningException e) {
                exeCtx.log(LogMessage.Level.ERROR, "failed to store the files of item " + item.getId(), e);
            }
        }
    }
}
