/*
 * Base for legacy sync handlers that fetch server views as SQLite files and turn their rows into
 * DTOs. A handler is enabled only when the account has the AbaClik feature, and @Config makes it
 * depend on the configuration download handler. onPerformSync sets a per-account temporary "views"
 * directory, delegates to the subclass's doSync, and deletes that directory afterwards whether
 * doSync succeeds or throws. During doSync, subclasses call downloadView or downloadViewFile to
 * fetch a view into that directory and open it read-only. They close it with closeView, which also
 * removes the file.
 */
package ch.abacus.android.abaclik2.sync.impl.legacy.handler;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.sqlite.db.SupportSQLiteDatabase;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.annotation.Config;
import ch.abacus.android.abaclik2.sync.base.annotation.Dependency;
import ch.abacus.android.abaclik2.sync.impl.legacy.dto.AbacusDto;
import ch.abacus.android.abainbox.services.sync.data.ConfigurationProperties;
import ch.abacus.android.abainbox.util.CommunicationState;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.RequestBuilder;
import ch.abacus.android.abainbox.util.ServerFeature;
import ch.abacus.android.lib.application.BaseApplicationProperties;
import ch.abacus.android.lib.util.FileUtils;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.SQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.koin.java.KoinJavaComponent;
import org.springframework.util.MultiValueMap;

@Config(dependencies = @Dependency(AbaClikDownloadConfigurationsHandler.class))
public abstract class BaseAbaClikSyncHandler extends LegacySyncHandler {

    /**
     * Passed as the last argument to buildDirectFetchView for every view request.
     */
    public static final String SQLLITE_GUID_AS_STRING = "sqlite_strguid";
    private static final String TAG = "ch.abacus.android.abaclik2.sync.impl.legacy.handler.BaseAbaClikSyncHandler";
    public Context context = KoinJavaComponent.get(Context.class);
    protected SupportSQLiteDatabase db = KoinJavaComponent.get(SupportSQLiteDatabase.class);
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);
    protected FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    protected ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    protected AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    protected RequestBuilder requestBuilder = KoinJavaComponent.get(RequestBuilder.class);
    protected BaseApplicationProperties applicationProperties = KoinJavaComponent.get(BaseApplicationProperties.class);
    protected CommunicationUtil communicationUtil = KoinJavaComponent.get(CommunicationUtil.class);
    /**
     * Set at the start of each onPerformSync; getViewFile refuses to work while it is null, so
     * views can only be downloaded after a sync has started.
     */
    private File tempViewDir;

    @Override
    public State getSyncState(CommunicationState communicationState, Bundle params) {
        // A missing feature defaults to FALSE, so the handler is disabled unless the account
        // explicitly has AbaClik.
        if (!abaCliKAccountManager.getFeature(communicationState.abaclikAccount, ServerFeature.AbaClik, Boolean.FALSE)) {
            return State.DISABLED;
        }
        return SyncHandler.State.ENABLED;
    }

    /**
     * Closes the view and deletes the associated SQLite file
     *  @param ctx executionContext
     * @param view      view to close and delete
     */
    protected void closeView(ExecutionContext ctx, SupportSQLiteDatabase view) throws IOException {

        try {
            view.close();
        } finally {
            // Runs even if close throws; a failed delete is only logged, so it never hides an
            // exception from close.
            File file = new File(view.getPath());
            if (file.exists() && !file.delete()) {
                ctx.log(LogMessage.Level.ERROR, "Could not delete " + file);
            }
        }
    }

    @Override
    public final void onPerformSync(final CommunicationState communicationState, final Bundle params,
                                    final SyncResult result, final ExecutionContext ctx) throws Exception {
        // Every view file downloaded during this sync lands in this directory, which is removed
        // below.
        tempViewDir = fileStore.getPrivateAccountCacheDir(communicationState.abaclikAccount, "views");

        try {
            doSync(communicationState, params, result, ctx);
        } catch (Throwable e) {
            try {
                if (tempViewDir != null) {
                    FileUtils.deleteRecursive(tempViewDir);
                }
            } catch (Exception e2) {
                ctx.log(LogMessage.Level.ERROR, "failed to delete view directory");
            }
            throw e;
        }

        // Success path: the same cleanup, so downloaded view files never outlive the sync.
        try {
            if (tempViewDir != null) {
                FileUtils.deleteRecursive(tempViewDir);
            }
        } catch (Exception e) {
            ctx.log(LogMessage.Level.ERROR, "failed to delete view directory");
        }
    }

    protected abstract void doSync(final CommunicationState communicationState, final Bundle params,
                                   final SyncResult result, final ExecutionContext ctx) throws Exception;

    /**
     * The index arguments are column positions in the cursor's current row. A null
     * secondaryLabelIndex means the view has no secondary label column, and that field stays
     * unset. The type is stored as the enum's name.
     */
    protected static AbacusDto readDto(AbaCliKAccount abaCliKAccount, AbacusDto.Type dtoType, Cursor cursor, int idIndex, int barcodeIdIndex, int labelIndex, Integer secondaryLabelIndex) {
        AbacusDto dto = new AbacusDto();
        dto.setAccount(abaCliKAccount.getAndroidAccountId());
        dto.setType(dtoType.name());
        dto.setId(cursor.getString(idIndex));
        dto.setBarcodeId(cursor.getString(barcodeIdIndex));
        dto.setLabel(cursor.getString(labelIndex));

        if (secondaryLabelIndex != null) {
            dto.setSecondaryLabel(cursor.getString(secondaryLabelIndex));
        }

        return dto;
    }

    private File getViewFile(CommunicationState communicationState, String suffix) {
        // Thrown when called outside onPerformSync, before the directory has been assigned.
        if (tempViewDir == null) {
            throw new IllegalStateException();
        }
        // For example, suffix "Items" gives tempViewDir/Items.sqlite.
        return new File(tempViewDir, suffix + ".sqlite");
    }

    protected ConfigurationProperties getConfiguration(CommunicationState communicationState, boolean requestUpdate) throws Exception {
        // Delegates to the inherited listCategories and keeps only its configuration properties.
        return listCategories(communicationState, requestUpdate, requestBuilder, communicationUtil).configurationProperties;
    }

    /**
     * Queries the Server for a View and downloads the result into a temp File
     *
     * @param ctx                execution context used for step tracking and logging
     * @param communicationState state of the current server communication
     * @param view               name of the View to be downloaded
     * @param parameters         URL-Parameter for the View
     * @return file containing all the View Data
     * @throws Exception if the View could not be downloaded
     */
    protected File downloadViewFile(final ExecutionContext ctx, CommunicationState communicationState,
                                    String view, MultiValueMap<String, Object> parameters) throws Exception {
        final MultiValueMap<String, Object> request = requestBuilder.buildDirectFetchView(communicationState.session.id, communicationState.abaclikAccount.getMandant(), view, parameters,
                SQLLITE_GUID_AS_STRING
        );
        final File viewFile;

        // Builds a file-name suffix from the parameters so the same view fetched with different
        // parameters gets distinct files. Entries are joined by "_", each as key=values, with the
        // values joined by ",". For example, {kind:[a,b], id:[7]} gives "kind=a,b_id=7", in
        // entrySet iteration order. Keys and values are Uri-encoded, so a "/" becomes %2F.
        StringBuilder suffix = new StringBuilder();
        if (parameters != null && !parameters.isEmpty()) {
            StringUtils.implode(suffix, parameters.entrySet(), "_", new StringUtils.Appender<Map.Entry<String, List<Object>>>() {

                private final StringUtils.Appender<Object> valueAppender = new StringUtils.Appender<Object>() {
                    @Override
                    public void append(StringBuilder out, Object value) {
                        // Objects.toString turns a null value into the text "null".
                        out.append(Uri.encode(Objects.toString(value)));
                    }
                };

                @Override
                public void append(StringBuilder out, Map.Entry<String, List<Object>> entry) {
                    out.append(Uri.encode(entry.getKey()));
                    out.append('=');
                    StringUtils.implode(out, entry.getValue(), ",", valueAppender);
                }

            });
        }

        // Recording the depth before any step starts lets the finally block call endStepAt(begin +
        // 1), so the lazily begun writeFile step is ended even when the download throws.
        final int begin = ctx.depth();
        try {
            viewFile = getViewFile(communicationState, view + (suffix.length() > 0 ? "_" + suffix : ""));
            // Begins the writeFile step on the first buffered write only, marking when data starts
            // arriving. Only the three-argument write is overridden, so single-byte writes do not
            // trigger it.
            FileOutputStream output = new FileOutputStream(viewFile) {
                boolean writing = false;

                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    if (!writing) {
                        writing = true;
                        ctx.beginStep("writeFile");
                    }
                    super.write(buffer, offset, count);
                }
            };
            try {
                // A null result counts as a failed request; any partly written file is left for
                // the directory cleanup at the end of the sync.
                if (communicationUtil.downloadWithPolling(communicationState, request, output) == null) {
                    throw new IllegalStateException("Server request failed");
                }
            } finally {
                // Closed in finally so the file handle is released even when the download fails.
                output.close();
            }
            ctx.log(LogMessage.Level.VERBOSE, "file size: " + viewFile.length() + " B");
        } finally {
            ctx.endStepAt(begin + 1);
        }
        return viewFile;
    }

    /**
     * Queries the Server for a View and opens it as sqlite database
     *
     * @param communicationState associated AbaClikAccount
     * @param view               name of the View to be downloaded
     * @return the view must be closed manually by the caller
     * @throws Exception if the View could not be downloaded
     */
    protected SupportSQLiteDatabase downloadView(ExecutionContext ctx, CommunicationState communicationState,
                                        String view, MultiValueMap<String, Object> parameters) throws Exception {
        File viewFile = downloadViewFile(ctx, communicationState, view, parameters);
        // The file stays in tempViewDir. The caller must close the returned database, and
        // closeView also deletes the file.
        return SQLite.open(context, viewFile.getAbsolutePath(), SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * @throws Exception if view download fails
     * @see #downloadView(ExecutionContext, CommunicationState, String, MultiValueMap)
     */
    protected SupportSQLiteDatabase downloadView(ExecutionContext ctx, CommunicationState communicationState, String view) throws Exception {
        // With null parameters the file is named after the view alone, with no suffix.
        return downloadView(ctx, communicationState, view, null);
    }

}
