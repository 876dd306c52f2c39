/*
 * Downloads the inbox configuration for an account in a fixed order: the category list, then the
 * address book and "me" address, the configuration properties, the dossier list when that function
 * is enabled, and the startable processes. Last, it writes a MetaData row under the config OID
 * derived from "ess", carrying the time the sync started. getSyncState reads the sync state of
 * that same OID to report the handler as up to date.
 */
package ch.abacus.android.abainbox.services.sync;

import android.content.SyncResult;
import android.os.Bundle;
import android.util.Pair;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.events.ProcessesSynchronizedEvent;
import ch.abacus.android.abainbox.services.dossier.response.ResponseBrowseDossierList;
import ch.abacus.android.abainbox.services.peng.response.ResponseDownloadStartableProcesses;
import ch.abacus.android.abainbox.services.sync.response.ResponseListCategories;
import ch.abacus.android.abainbox.store.AddressStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.ConfigurationProperty;
import ch.abacus.android.abainbox.util.SelfServiceFunction;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.koin.java.KoinJavaComponent;
import org.springframework.http.HttpHeaders;

public class InboxConfigSyncHandler extends BaseInboxSyncHandler
{
    /**
     * Used both for the metadata OID written at the end of a sync and for the OID checked in
     * getSyncState, so the two must stay the same.
     */
    public static final String CONFIG_PATH = "ess";
    private static final String TAG = InboxConfigSyncHandler.class.getSimpleName();
    DossierStore m_DossierStore;
    AddressStore m_AddressStore;
    ProcessDefinitionStore m_ProcessDefinitionStore;
    public DaoSession daoSession;

    public InboxConfigSyncHandler()
    {
        super();
        m_DossierStore = KoinJavaComponent.get(DossierStore.class);
        m_AddressStore = KoinJavaComponent.get(AddressStore.class);
        m_ProcessDefinitionStore = KoinJavaComponent.get(ProcessDefinitionStore.class);
        daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    @Override
    public SyncHandler.State getSyncState(CommunicationState cs, Bundle bnd)
    {
        // A DISABLED result from the base check ends the method; otherwise the account manager's
        // upToDate flag for the config OID chooses between ENABLED_UP_TO_DATE and ENABLED.
        SyncHandler.State state = super.getSyncState(cs, bnd);
        if (state == SyncHandler.State.DISABLED)
        {
            return state;
        }

        return m_AbaClikAccountManager.getSyncState(cs.abaclikAccount, AbaCliKAccountManager.getConfigOid(cs.abaclikAccount, CONFIG_PATH), 0).upToDate
                ? SyncHandler.State.ENABLED_UP_TO_DATE
                : SyncHandler.State.ENABLED;
    }

    @Override
    public void onPerformSync(CommunicationState cs, Bundle bnd, SyncResult res, ExecutionContext context) throws Exception
    {
        // Determine current time at beginning of sync as new sync time
        Date now = new Date();

        AbaCliKAccount acc = cs.abaclikAccount;

        // A failure here propagates, so nothing is saved and the metadata row is not written,
        // which keeps the handler out of the up-to-date state.
        Pair<HttpHeaders, ResponseListCategories> listCategoriesResponse = callServer(cs, m_RequestBuilder.buildListCategories(cs.session.id,acc.getMandant()), ResponseListCategories.class);

        ResponseListCategories categories = listCategoriesResponse.second;
        syncAddressBook(cs, categories);
        syncConfigurationProperties(cs, categories);

        // The dossier list is fetched only when the dossierEmployeeBrowser self-service function
        // is on, with false as the default for unknown accounts.
        if(m_AbaClikAccountManager.getSelfServiceFunction(acc, SelfServiceFunction.dossierEmployeeBrowser, false))
        {
            syncEssDossierList(cs);
        }

        syncStartableProcesses(cs);

        // Reached only when no earlier step threw; it records the start time from the top of the
        // method, not the end time.
        MetaData md = new MetaData();
        md.setAccount(cs.abaclikAccount);
        md.setOid(AbaCliKAccountManager.getConfigOid(cs.abaclikAccount, CONFIG_PATH).toString());
        md.setDate(now);
        md.setExpiration_date(null);
        md.setExtras(null);
        daoSession.getMetaDataDao().insertOrReplace(md);


    }

    private void syncAddressBook(CommunicationState cs, ResponseListCategories categories)
    {

        // Stores the recipient addresses from the category response for this account.
        m_AddressStore.saveServerItems(cs.abaclikAccount, categories.configurationProperties.recipientAddresses);


        // Save handler.ess.me-address
        daoSession.runInTx(() -> {
            // Reloading the account inside the transaction means the update writes the current row
            // with the new "me" value instead of a stale copy that would overwrite other changes.
            daoSession.refresh(cs.abaclikAccount);

            m_AbaClikAccountManager.setMe(cs.abaclikAccount, categories.configurationProperties.me);

            daoSession.update(cs.abaclikAccount);
        });
    }

    private void syncConfigurationProperties(CommunicationState cs, ResponseListCategories categories) {

        // A TreeMap keeps the keys sorted, so the JSON tree has a stable key order; when
        // handlerEssActive is null the map stays empty and an empty object is passed.
        Map<String, Object> propertiesMap = new TreeMap<>();

        Boolean handlerEssActive = categories.configurationProperties.handlerEssActive;
        if (handlerEssActive != null) {
            propertiesMap.put(ConfigurationProperty.handlerEssActive.id, handlerEssActive);
        }

        // Save handlerEssActive
        daoSession.runInTx(() -> {
            daoSession.refresh(cs.abaclikAccount);

            // The account row is written back only when setRootProperty returns true.
            if (m_AbaClikAccountManager.setRootProperty(cs.abaclikAccount,
                    "configurationProperties",
                    m_Gson.toJsonTree(propertiesMap))) {

                daoSession.update(cs.abaclikAccount);
            }
        });

    }

    private void syncEssDossierList(CommunicationState cs) throws Exception
    {
        // Unlike the startable-process step, an error here propagates and skips the remaining
        // steps and the metadata write.
        ResponseBrowseDossierList essBrowseDossierResponse = callServer(cs, m_RequestBuilder.buildEssBrowseDossierList(cs.session.id,cs.abaclikAccount.getMandant()), ResponseBrowseDossierList.class).second;
        m_DossierStore.saveServerItems(cs.abaclikAccount, essBrowseDossierResponse.items);
    }

    private void syncStartableProcesses(CommunicationState cs)
    {
        try
        {
            ResponseDownloadStartableProcesses startableResponse = callServer(cs, m_RequestBuilder.buildDownloadStartableProcesses(cs.session.id,cs.abaclikAccount.getMandant()), ResponseDownloadStartableProcesses.class).second;
            m_ProcessDefinitionStore.saveServerItems(cs.abaclikAccount, startableResponse.items);
        } catch (Exception e)
        {
            // The error is logged and swallowed so the config sync still completes, and the event
            // is posted whether or not the download succeeded.
            AbaLog.Companion.e(TAG, null, e);
        }
        m_EventBus.post(new ProcessesSynchronizedEvent());
    }
}
