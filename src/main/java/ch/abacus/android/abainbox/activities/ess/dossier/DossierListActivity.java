/*
 * Displays the documents of one dossier for one account and opens or shares a document when its
 * row is tapped. onCreate resolves the account and dossier from the intent extras and fills the
 * list from the dossier's own document list. A remote refresh requests an account sync and blocks
 * its worker thread until a SyncFinishedEvent arrives through the event bus; the loader then reads
 * the documents again from the local database. Opening or sharing first looks for a local copy and
 * otherwise schedules a download, whose completion repeats whichever of the two steps was chosen
 * last.
 */
package ch.abacus.android.abainbox.activities.ess.dossier;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.base.viewmodel.AsyncLoader;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.events.SyncFinishedEvent;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.activities.ess.EssDossierItem;
import ch.abacus.android.abainbox.data.Dossier;
import ch.abacus.android.abainbox.data.DossierDocument;
import ch.abacus.android.abainbox.data.DossierDocumentDao;
import ch.abacus.android.abainbox.events.BaseAccountEvent;
import ch.abacus.android.abainbox.events.FetchDocumentEvent;
import ch.abacus.android.abainbox.services.dossier.DossierSyncTask;
import ch.abacus.android.abainbox.services.sync.InboxSyncEssDossierDocumentsHandler;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.store.DossierFileStore;
import ch.abacus.android.abainbox.store.DossierStore;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.android.IntentUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.util.concurrent.Task;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.NetworkConnectivityException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

public class DossierListActivity extends ListActivity<DocumentItem> {

    private static final String TAG = DossierListActivity.class.getSimpleName();
    /**
     * Intent key for the dossier id. createIntent writes it, onCreate reads it, and onCreate
     * treats a value of 0 as missing.
     */
    public static final String EXTRA_DOSSIER_ID = TAG + ".DossierId";
    private DossierListAdapter m_Adapter;
    /**
     * Latch of the refresh currently waiting for a sync. The refresh task sets it, and the
     * SyncFinishedEvent handler takes and releases it; it is null while nothing waits.
     */
    private final AtomicReference<CountDownLatch> refreshLatch = new AtomicReference<>();
    AbaCliKAccountManager m_AbaclikAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    DossierFileStore m_DossierFileStore = KoinJavaComponent.get(DossierFileStore.class);
    DossierStore m_DossierStore = KoinJavaComponent.get(DossierStore.class);
    DossierDocumentStore m_DossierDocumentStore = KoinJavaComponent.get(DossierDocumentStore.class);
    CommunicationUtil m_CommunicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    EventBus m_EventBus = KoinJavaComponent.get(EventBus.class);
    FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    long m_DossierId;
    AbaCliKAccount m_AbaCliKAccount;
    String m_AccountName;
    /**
     * Records whether the last tap was share or open. The download callback reads it on
     * completion, so a later tap changes what a pending download ends with.
     */
    private boolean shareDocument = false;

    public static Intent createIntent(Context context, AbaCliKAccount account, EssDossierItem dossierItem) {
        Intent intent = new Intent(context, DossierListActivity.class);
        // The "AccountName" key must match the one onCreate reads and the one used in the download
        // parameters.
        intent.putExtra("AccountName", account.getAndroidAccountId());
        intent.putExtra(EXTRA_DOSSIER_ID, dossierItem.id);
        intent.putExtra(ListActivity.EXTRA_MODE, ListActivity.MODE_REFRESH);
        intent.putExtra(ActivityUtils.EXTRA_THEME, R.style.activityTheme_ess);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the early returns below, so the unregister in onDestroy has
        // a matching register even when setup stops early.
        m_EventBus.register(this);
        m_AccountName = getIntent().getStringExtra("AccountName");
        m_AbaCliKAccount = m_AbaclikAccountManager.loadBySystemAccountName(m_AccountName);
        // When the account, the dossier id or the dossier cannot be resolved, onCreate returns
        // before the adapter and the list content are set up.
        if (m_AbaCliKAccount == null) {
            // no account ?
            return;
        }

        m_DossierId = getIntent().getLongExtra(EXTRA_DOSSIER_ID, 0);
        if (m_DossierId == 0) {
            // no such parent id ?
            return;
        }
        Dossier dossier = m_DossierStore.load(m_DossierId);
        if (dossier == null) {
            return;
        }
        setTitle(dossier.getName());

        m_Adapter = new DossierListAdapter(this, new DossierListAdapter.DossierDocumentListener() {
            @Override
            public void onClick(View view, DossierDocument dossierDocument) {
                shareDocument = false;
                if (dossierDocument != null) {
                    displayDocument(dossierDocument);
                }
            }

            @Override
            public void onShare(View view, DossierDocument dossierDocument) {
                shareDocument = true;
                shareDocument(dossierDocument);
            }
        });
        // The first display uses the dossier's own document list; the loader later replaces it
        // with a query result.
        this.m_Adapter.setDataByRef(dossier.getDossierDocumentList());
        this.setListContent(this.m_Adapter, null);
    }

    @Override
    protected Task<Boolean> createRemoteRefreshTask(boolean userInitiated) {
        return new Task<Boolean>() {
            @Override
            public Boolean execute(TaskCallbacks taskCallbacks) throws Exception {
                if (!AbacusConnector.isNetworkAvailable(DossierListActivity.this)) {
                    throw new NetworkConnectivityException();
                }

                // A fresh latch replaces the previous one. Counting down the old latch releases an
                // earlier refresh that is still waiting, so at most one task waits on the next
                // SyncFinishedEvent.
                CountDownLatch newLatch = new CountDownLatch(1);
                CountDownLatch existingLatch = refreshLatch.getAndSet(newLatch);
                if (existingLatch != null) {
                    existingLatch.countDown();
                }

                // Only the dossier-documents sync handler is requested for this account.
                m_AbaclikAccountManager.requestSync(DossierListActivity.this, m_AbaCliKAccount, InboxSyncEssDossierDocumentsHandler.class);

                // wait until the sync has finished
                newLatch.await();

                return true;
            }
        };
    }

    private static class LoaderResult {
        public Dossier dossier;
        public List<DossierDocument> documents;
    }

    @Override
    protected AsyncLoader<?> createLoader(String name) {
        return new AsyncLoader<LoaderResult>() {
            @Override
            public LoaderResult load(TaskCallbacks taskCallbacks) throws Exception {
                LoaderResult result = new LoaderResult();
                result.dossier = m_DossierStore.load(m_DossierId);
                if (result.dossier == null) {
                    return result;
                }

                // The query builds a placeholder condition and fills it below with the dossier's
                // id, so only that dossier's documents are returned. They are ordered newest
                // modification date first, and by descending id when dates are equal.
                QueryBuilder<DossierDocument> qb = daoSession.getDossierDocumentDao().queryBuilder();
                qb.where(DossierDocumentDao.Properties.DossierId.eq(null));
                qb.orderDesc(DossierDocumentDao.Properties.ModificationDate, DossierDocumentDao.Properties.Id);
                Query<DossierDocument> documentQuery = qb.build();
                // Index 0 refers to the first where-condition, which is the DossierId placeholder
                // above.
                documentQuery.setParameter(0, result.dossier.getId());

                result.documents = documentQuery.list();
                return result;
            }

            @Override
            public void onApplyResult(LoaderResult result) {
                // A dossier that no longer exists clears the title; because documents then stays
                // null, the list is emptied.
                setTitle(result.dossier != null ? result.dossier.getName() : null);

                if (result.documents != null) {
                    m_Adapter.setDataByRef(result.documents);
                } else {
                    m_Adapter.setDataByRef(Collections.<DossierDocument>emptyList());
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        m_EventBus.unregister(this);
        super.onDestroy();
    }

    // --------------------------------------------------------------------------------
    // PUBLIC EVENTBUS-EVENT-HANDLERS
    // --------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncFinishedEvent event) {
        CountDownLatch latch = refreshLatch.getAndSet(null);
        // only count down if we really waited for this event!
        // (on screen-rotation the activity is re-created (not resumed))
        if (latch != null) {
            latch.countDown();
        }
    }

    // --------------------------------------------------------------------------------
    // PUBLIC methods
    // --------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Bundle extras) {
        switch (requestCode) {
            case Constants.REQUEST_SHOW_DOSSIER_DOCUMENT:
                // Only an unexpected-error result from the PDF viewer produces a message; other
                // results for this request are ignored.
                if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR) {
                    newMessage().withLevel(LogMessage.Level.ERROR)
                            .withTitle(R.string.error_title_cannot_open_attachment)
                            .withMessage(ch.abacus.abaclik3.R.string.error_unexpected)
                            .show();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data, extras);
        }
    }

    private void displayDocument(final DossierDocument dossierDocument) {
        // A null file means either that there is no network or that a download has been started.
        // In the second case the download callback calls this method again.
        File file = getDossierDocument(dossierDocument);
        if (file != null) {
            // The check is a case-insensitive test of the name's ending. For example,
            // "Payslip.PDF" opens in the PDF viewer through a content URI, while "Notes.docx" goes
            // to FileUtil.displayNative.
            if (dossierDocument.getName().toLowerCase().endsWith("pdf")) {
                Uri uri = ExtensibleFileProvider.getUriForFile(this, Constants.CONTENT_AUTHORITY_FILES, file);
                PdfViewActivity.openPdfViewer(this, dossierDocument.getName(),
                        uri, R.style.activityTheme_ess, Constants.REQUEST_SHOW_DOSSIER_DOCUMENT, 0);
            } else {
                FileUtil.displayNative(this, file, dossierDocument.getName(), Constants.REQUEST_SHOW_DOSSIER_DOCUMENT);
            }
        }

    }

    private File getDossierDocument(final DossierDocument dossierDocument) {
        File file = null;
        boolean shouldDownload = true;
        // A local copy counts only when the document has a non-blank data file name and that file
        // exists; otherwise a download is needed.
        if (!StringUtil.isBlank(dossierDocument.getDataFileName())) {
            file = m_DossierFileStore.getFile(dossierDocument.getAccount(), dossierDocument.getDataFileName());
            if (file.exists()) {
                shouldDownload = false;
            }
        }
        if (shouldDownload) {
            // Without network an error is shown and null is returned, so callers do nothing
            // further.
            if (!AbacusConnector.isNetworkAvailable(this)) {
                WidgetUtil.showError(this, getResources()
                        .getString(ch.abacus.abaclik3.R.string.error_no_network));
                return null;
            }

            // The download parameters identify the account by its system account name and the
            // document by storage id and document id. This is the same pair used to reload the
            // record once the download finishes.
            Bundle parameters = new Bundle();
            parameters.putString("Action", DossierSyncTask.ACTION_ESS_FETCH_DOCUMENT);
            parameters.putString("AccountName", m_AccountName);
            parameters.putString("StorageID", dossierDocument.getStorageId());
            parameters.putString("DocumentId", dossierDocument.getDocumentId());

            DossierSyncTask downloadAttachmentTask = new DossierSyncTask(this, parameters);
            newJob(downloadAttachmentTask)
                    .inScope(TaskManager.LifecycleScope.CREATED)
                    .notify(new AbstractExecutionListener<BaseAccountEvent>() {
                        @Override
                        public void onExecutionFinished(BaseAccountEvent item) {
                            super.onExecutionFinished(item);
                            // Only FetchDocumentEvent results are handled; other event types
                            // finish silently.
                            if (item instanceof FetchDocumentEvent) {
                                onDocumentDownloaded((FetchDocumentEvent) item);
                            }
                        }

                        @Override
                        public void onExecutionFailed(Throwable t) {
                            super.onExecutionFailed(t);
                            newMessage().fromActivity(DossierListActivity.this)
                                    .withLevel(LogMessage.Level.ERROR)
                                    .forThrowable(t)
                                    .show();
                        }

                        public void onDocumentDownloaded(FetchDocumentEvent documentEvent) {
                            // An error text is shown and nothing else happens. Results for a
                            // different account are ignored.
                            if (!StringUtil.isBlank(documentEvent.getErrorText())) {
                                WidgetUtil.showError(DossierListActivity.this, documentEvent.getErrorText());
                            } else if (documentEvent.accountName.equals(m_AccountName)) {
                                // The record is reloaded from the store instead of reusing the one
                                // that was tapped, so getDossierDocument sees its current data
                                // file name. If that file still does not exist, another download
                                // is scheduled.
                                DossierDocument dossierDocument = m_DossierDocumentStore.loadByStorageId(m_AbaCliKAccount,
                                        documentEvent.storageId,
                                        documentEvent.documentId);
                                if (dossierDocument != null) {
                                    if (shareDocument) {
                                        shareDocument(dossierDocument);
                                    } else {
                                        displayDocument(dossierDocument);
                                    }
                                }
                            }
                        }
                    })
                    .schedule();
            // The caller gets null right away; the actual open or share happens later in the
            // callback above.
            WidgetUtil.showInfo(this, getString(R.string.toast_downloading_document));
            return null;
        }
        return file;
    }

    private void shareDocument(final DossierDocument dossierDocument) {
        File file = getDossierDocument(dossierDocument);
        // While a download is pending, file is null, so this logs "file does not exist: null" and
        // shares nothing yet. The download callback calls this method again when it finishes.
        if (file != null && file.exists()) {
            Uri uri = ExtensibleFileProvider.getUriForFile(this, Constants.CONTENT_AUTHORITY_FILES, file);
            Intent sendIntent = IntentUtils.createShareIntent(uri, dossierDocument.getName());
            startActivity(sendIntent);
        } else {
            AbaLog.Companion.e(TAG, "file does not exist: " + file);
        }
    }
}
