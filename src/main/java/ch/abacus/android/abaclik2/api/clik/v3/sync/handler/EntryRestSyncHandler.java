/*
 * Synchronises an account's local items with the REST entry API in two passes. The first pass
 * downloads one entry per item queued for download and merges it into the local item. The second
 * pass validates locally changed items and uploads them as one batch, then merges the returned
 * entries back. Both passes send server entries through insertOrReplace, which reconciles status,
 * attachment ids and timesheet against the local item before saving it. Items are locked under a
 * per-account device string during upload and unlocked in a finally block, and a sync-finished
 * event is posted at the end.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v3.ApiHelperV3;
import ch.abacus.android.abaclik2.api.clik.v3.EntryValidatorV3;
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.signing.client.SigningException;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.FormattedString;
import ch.abacus.api.impl.clik.v3.client_retrofit2.util.ApiUtils;

import io.zerocopy.json.validator.SchemaViolation;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

public class EntryRestSyncHandler extends RestSyncHandlerV3 {

    private static final String TAG = EntryRestSyncHandler.class.getName();

    /**
     * Key in the sync params extras under which an ItemFilter is passed as a hex-encoded
     * parcelable string.
     */
    public static final String EXTRA_ITEM_FILTER = "itemFilter";

    private final boolean DOWNLOAD_ALL = false;

    private final boolean DETACH_NON_EXISTENT_ITEMS = false;

    private final boolean SAVE_UNKNOWN = false;

    private final boolean FAIL_ON_INVALID_RESPONSE_ENTRY = false;

    public DaoSession daoSession;

    public ItemManager itemManager;

    public TripManager tripManager;

    /**
     * Persists an item's PDF attachments before the item is turned into an entry, but only when
     * the signing service is available for the account.
     */
    PdfSigner attachmentSigner;

    public AbaCliKAccountManager abaCliKAccountManager;

    public AbaCliKPreferenceManager preferenceManager;

    public AbaClikNotificationManager notificationManager;

    public DBToEntryMapper dbToEntryMapper;

    public EntryToDBMapper entryToDBMapper;

    public UuidGenerator uuidGenerator;

    /**
     * Called with true for outgoing entries before upload and with false for entries received from
     * the server.
     */
    EntryValidatorV3 entryValidator;

    /**
     * Resolves the account-specific ApiHelperV3, which supplies the schema load callback and the
     * validation message formatting.
     */
    ApiHelper apiHelper;

    public EventBus eventBus;

    /**
     * Every collaborator is looked up from Koin when the handler is constructed, so Koin must be
     * set up before any instance is created.
     */
    public EntryRestSyncHandler() {
        daoSession = KoinJavaComponent.get(DaoSession.class);
        itemManager = KoinJavaComponent.get(ItemManager.class);
        tripManager = KoinJavaComponent.get(TripManager.class);
        attachmentSigner = KoinJavaComponent.get(PdfSigner.class);
        abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
        notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
        dbToEntryMapper = KoinJavaComponent.get(DBToEntryMapper.class);
        entryToDBMapper = KoinJavaComponent.get(EntryToDBMapper.class);
        uuidGenerator = KoinJavaComponent.get(UuidGenerator.class);
        entryValidator = KoinJavaComponent.get(EntryValidatorV3.class);
        apiHelper = KoinJavaComponent.get(ApiHelper.class);
        eventBus = KoinJavaComponent.get(EventBus.class);
    }

    @Override
    public void onPerformSync(final Context context, final SyncHandler.Params params, SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
        // A missing extra, or one that decodes to null, falls back to a default filter.
        ItemFilter itemFilter = ParcelableUtils.parcelableFromHexString(params.extras.getString(EXTRA_ITEM_FILTER), ItemFilter.class.getClassLoader());
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        //only sync relevant types(restApiCall), pick types using api type enum:
        if (itemFilter.getTypes() == null) {
            // Without explicit types, the sync is limited to the REST API item types.
            itemFilter.withTypes(Item.Type.REST_API_TYPES_OLD_WAY);
        } else {
            EnumSet<Item.Type> itemTypes = EnumSet.copyOf(Arrays.asList(itemFilter.getTypes()));
            // retainAll returns true only if something was removed; for example, types {A, X}
            // where X is not a REST type become {A}, and the filter is narrowed. A filter whose
            // types were all REST types is left as it is.
            if (itemTypes.retainAll(Item.Type.REST_API_TYPES_OLD_WAY)) {
                AbaLog.Companion.e(TAG, "invalid item types in item filter");
                itemFilter.withTypes(itemTypes);
            }
        }

        ClikApi api = getClikApi(executionContext, params);
        // The tenant path value is the account's mandant in decimal, e.g. 42 becomes "42".
        final String tenant = Integer.toString(params.abaclikAccount.getMandant().intValue());

        // download entries
        final Date now = new Date();
        // This preference only switches off validation before upload; response entries are always
        // validated in insertOrReplace.
        final boolean validationEnabled = !preferenceManager.getBoolean(R.string.pref_key_disable_validation, false);
        final ApiHelperV3 acctApiHelper = apiHelper.get(ApiHelperV3.class, params.abaclikAccount.getId());
        // Each map entry pairs a local item id with its remote id, and one readEntry request is
        // made per item.
        for (Map.Entry<Long, String> itemIdPair : itemManager.loadItemsToDownload(params.abaclikAccount, true, itemFilter).entrySet()) {
            // Both success and failure are handled here: success merges the body, and failure
            // records the HTTP code on the item.
            final Response<Entry> entryResponse = RestSyncHandler.execute(executionContext, api.readEntry(tenant, itemIdPair.getValue(), null));
            final Entry entry = entryResponse.body();
            if (entryResponse.isSuccessful()) {
                // Runnable.run cannot throw checked exceptions, so failures from insertOrReplace
                // are rethrown as RuntimeException out of the transaction.
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        //load item by remote id:
                        Item dbItem = itemManager.loadByRemoteId(params.abaclikAccount, entry.getId());
                        if (dbItem == null) {
                            AbaLog.Companion.w(TAG, "missing local item: " + itemIdPair.getValue());
                        } else {
                            try {
                                insertOrReplace(executionContext, acctApiHelper, params.abaclikAccount, dbItem, entry);
                            } catch (Exception ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    }
                });
            } else {
                //log the error on the item and continue
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        Item dbItem = itemManager.loadByRemoteId(params.abaclikAccount, itemIdPair.getValue());
                        if (dbItem == null) {
                            AbaLog.Companion.e(TAG, "missing local item: " + itemIdPair.getValue());
                        } else {
                            if (entryResponse.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                AbaLog.Companion.e(TAG, "item not found on server: " + itemIdPair.getValue());
                            }
                            itemManager.setValidationError(dbItem, entryToDBMapper.toValidationErrors(new ConstraintViolation()
                                    .message(new FormattedString().defaultFormatString("failed to download entry (HTTP " + entryResponse.code() + ")"))));
                            itemManager.updateInternal(dbItem, Boolean.FALSE, false, true);
                        }
                    }
                });
            }
        }

        // upload entries (including linked objects):
        String device = getClass().getName() + ":" + params.abaclikAccount.getId();
        Set<Long> itemIds = itemManager.loadItemsToUpload(params.abaclikAccount, itemFilter);

        //validation errors per item id
        Map<Long, List<SchemaViolation>> invalidItems = new HashMap<>();
        if (!itemIds.isEmpty()) {
            // Only the ids returned here are processed and later unlocked.
            final Set<Long> itemsLocked = itemManager.lockItems(device, itemIds);

            try {
                //collect items and entries for batch operation
                final List<Item> items = new ArrayList<>();
                final List<Entry> entries = new ArrayList<>();
                for (long itemId : itemsLocked) {
                    // Missing remote ids are generated and saved before the entry is built, so the
                    // uploaded entry and the server response share an id, which insertOrReplace
                    // checks.
                    final Item item = daoSession.callInTxNoException(new Callable<Item>() {
                        @Override
                        public Item call() {
                            final Item item = daoSession.getItemDao().loadDeep(itemId);
                            if (item != null) {
                                if (item.getRemoteId() == null) {
                                    item.setRemoteId(uuidGenerator.generate());
                                    itemManager.updateInternal(item, null, false, true);
                                }
                            }
                            return item;
                        }
                    });
                    if (item != null) {
                        //skip deactivated items:
                        if (item.getDisabled() && (item.getTrip() != null && !item.getTrip().getSupportTariff())){
                            item.setStatusEnum(Item.Status.REMOTE_PROCESSED);
                            itemManager.updateInternal(item, null, false, true);
                            continue;
                        }
                    } else {
                        AbaLog.Companion.e(TAG, "Cannot load the item with ID " + itemId);
                        continue;
                    }

                    ValidationResult validationResult = new ValidationResult();

                    // A signing failure adds a violation, which later keeps the item out of the
                    // upload and resets it to CREATED.
                    if (PdfSigner.isServiceAvailable(context, params.abaclikAccount, abaCliKAccountManager, preferenceManager)) {
                        try {
                            attachmentSigner.persistPdf(context, item);
                        } catch (SigningException e) {
                            AbaLog.Companion.e(TAG, "Could not persist PDF attachments", e);
                            validationResult.schemaViolations.add(new SchemaViolation().nonLocalizedMessage(context.getString(R.string.error_upload_failed)));
                        }
                    }

                    // Reloaded after persistPdf so the entry is built from the item's current
                    // stored state, including any persisted attachments.
                    final Item reloadedItem = daoSession.getItemDao().loadDeep(itemId);
                    if (reloadedItem == null) {
                        AbaLog.Companion.e(TAG, "Cannot reload the item with ID " + itemId);
                        continue;
                    }
                    final Entry entry = dbToEntryMapper.createEntry(itemManager, reloadedItem, true);

                    if (validationEnabled) {
                        entryValidator.validateEntry(validationResult, entry, true, acctApiHelper.getSchemaLoadCallback());
                    }

                    // Violations are saved for every processed item, whether or not the list is
                    // empty.
                    itemManager.saveValidationErrors(context, reloadedItem, validationResult.schemaViolations);

                    // items and entries grow in lockstep, so position i in both lists refers to
                    // the same item; the response merge depends on this.
                    if (validationResult.schemaViolations.isEmpty()) {
                        items.add(reloadedItem);
                        entries.add(entry);
                    } else {
                        invalidItems.put(itemId, validationResult.schemaViolations);

                        // don't upload, reset item status
                        itemManager.updateItemStatus(context, reloadedItem.getId(), Item.Status.CREATED);
                    }
                }

                //UPLOAD TO SERVER
                final Response<List<Entry>> response = RestSyncHandler.execute(executionContext, api.createOrUpdateEntries(tenant, entries));
                if (response.isSuccessful()) {
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            final List<Entry> responseEntries = response.body();
                            if (responseEntries == null) {
                                throw new RuntimeException("invalid batch response");
                            } else {
                                // A null body or a count mismatch throws out of the transaction,
                                // so no response entry is merged in that case.
                                if (responseEntries.size() != entries.size()) {
                                    throw new RuntimeException("invalid batch response");
                                } else {
                                    final Iterator<Item> itemIterator = items.iterator();
                                    for (Entry responseEntry : responseEntries) {
                                        // Response entries are paired with local items by
                                        // position, relying on the order built above.
                                        final Item dbItem = itemIterator.next();
                                        try {
                                            insertOrReplace(executionContext, acctApiHelper, params.abaclikAccount, dbItem, responseEntry);
                                        } catch (Exception ex) {
                                            throw new RuntimeException(ex);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // On an HTTP failure the items keep whatever status they had before the
                    // upload, and only an error is recorded on the execution context.
                    RestSyncHandler.addError(executionContext, "Failed to fetch entries", response);
                }

                // A single invalid item reports its detailed validation message, and a blank
                // message becomes null.
                if (invalidItems.size() == 1) {
                    StringBuilder sb = new StringBuilder();
                    acctApiHelper.appendValidationErrorMessage(context, sb, invalidItems.values().iterator().next());
                    String message = sb.toString();
                    if (StringUtils.isNullOrBlank(message)) {
                        message = null;
                    }
                    executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(message)));
                } else if (invalidItems.size() > 0) {
                    // Several invalid items report a count summary; the total is itemIds.size(),
                    // which counts every selected id, including ones not locked or skipped.
                    String message = context.getString(R.string.validation_error_some_items_failed_validation, invalidItems.size(), itemIds.size());
                    executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(message)));
                }

            } finally {
                // Unlocking in finally releases the locks even when the upload or the merge
                // throws.
                itemManager.unlockItems(device, itemsLocked);
            }
        }

        // signals that the sync process is finished
        eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET);

    }

    /**
     * inserts or replaces the item with data from the entry
     */
    private void insertOrReplace(ExecutionContext executionContext, ApiHelperV3 acctApiHelper, AbaCliKAccount acct, Item item, Entry entry) throws Exception {
        //make sure we work with the latest changes
        if (item != null) {
            // A local item without a remote id accepts any entry, while a differing remote id
            // aborts the merge. refresh reloads the item so the merge works on its latest stored
            // state.
            if (item.getRemoteId() != null && !Objects.equals(item.getRemoteId(), entry.getId())) {
                throw new RuntimeException("ids don't match");
            } else {
                item.refresh();
            }
        }

        //validate the entry before saving
        final ValidationResult validationResult = new ValidationResult();
        // Violations in a server entry are only logged as a warning, and the entry is still
        // merged.
        entryValidator.validateEntry(validationResult, entry, false, acctApiHelper.getSchemaLoadCallback());
        if (!validationResult.schemaViolations.isEmpty()) {
            String msg = "validation of response entry failed:\n";
            msg += violationsToExceptionMessage(validationResult.schemaViolations).toString();
            executionContext.log(LogMessage.Level.WARN, msg, null);
        }

        // The item mapped from the entry serves as the source of values; only status, status date
        // and validation error are later copied onto the local item.
        Item newMapping = entryToDBMapper.createItem(itemManager, acct, entry);

        if (item != null) {
            //keep the local status if it is INVALID or the transition to the server status is allowed
            newMapping.setId(item.getId());
            EntryStatus currentStatus = DBToEntryMapper.getEntryStatus(item);
            EntryStatus remoteStatus = DBToEntryMapper.getEntryStatus(newMapping);
            Set<EntryStatus> allowedTransitions = ApiUtils.ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS.get(currentStatus);
            // The local status is kept if it is INVALID or if the transition table lists the
            // remote status as allowed from the local one. Otherwise the status mapped from the
            // server is used.
            if (item.getStatusEnum() == Item.Status.INVALID || (allowedTransitions != null && allowedTransitions.contains(remoteStatus))) {
                newMapping.setStatusEnum(item.getStatusEnum());
            }
        }

        //a failed item is set back to CREATED
        if (newMapping.getStatusEnum() == Item.Status.REMOTE_FAILED) {
            // Applied after reconciliation, so REMOTE_FAILED becomes CREATED whether it came from
            // the local item or from the server.
            newMapping.setStatusEnum(Item.Status.CREATED);
        }

        //set all ids from item's possible attachment version
        if (newMapping.getId() != null) {
            // Attachments that already exist locally, matched by remote id, get their local id and
            // item id. Unmatched attachments keep the ids set by the mapper.
            for (Attachment newAttachment : newMapping.getAttachments()) {
                Attachment oldAttachment = itemManager.getAttachmentByRemoteId(newMapping, newAttachment.getRemoteId());
                if (oldAttachment != null) {
                    newAttachment.setId(oldAttachment.getId());
                    newAttachment.setItemId(newMapping.getId());
                }
            }
        }

        if (item != null) {
            // The mapped item carries no timesheet of its own, so the local one is copied over.
            newMapping.setTimesheet(item.getTimesheet());
        }

        // The status date is updated only when the status actually changes.
        if (item != null && !item.getStatus().equals(newMapping.getStatus())) {
            item.setStatusEnum(newMapping.getStatusEnum());
            item.setStatusDate(new Date());
        }

        if (item != null) {
            // Only the local item is saved; when item is null, nothing is persisted apart from the
            // logged warning.
            item.setValidationError(newMapping.getValidationError());
            itemManager.updateInternal(item, Boolean.FALSE, false, true);
        }
    }

    /**
     * Builds one line per violation as "property : rule: message". The property part is left out
     * when it is null or empty, and an empty list gives an empty builder.
     */
    private StringBuilder violationsToExceptionMessage(List<SchemaViolation> violations) {
        StringBuilder message = new StringBuilder();
        for (SchemaViolation violation : violations) {
            if (message.length() > 0) {
                message.append("\n");
            }
            if (violation.getProperty() != null && !violation.getProperty().isEmpty()) {
                message.append(violation.getProperty());
                message.append(" : ");
            }
            message.append(violation.getRule());
            message.append(": ");
            message.append(violation.getMessage());
        }
        return message;
    }
}
