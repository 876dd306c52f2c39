/*
 * Runs one sync pass for an account's REST items: it first downloads entries the item manager
 * reports as pending and merges them into local items, then locks, validates and uploads pending
 * local items in one batch and merges the server's replies back. The ItemFilter from the sync
 * extras narrows both phases to allowed item types. The shared merge step, insertOrReplace, keeps
 * the local row id, the timesheet and, when allowed, the client status. Validation failures and
 * HTTP errors are recorded on the items and in the ExecutionContext rather than thrown, and items
 * locked for upload are always unlocked afterwards.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v4.ApiHelperV4;
import ch.abacus.android.abaclik2.api.clik.v4.EntryValidatorV4;
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EntryToDBMapper;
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
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.FormattedString;
import ch.abacus.api.impl.clik.v4.client_retrofit2.util.ApiUtils;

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

import static org.koin.java.KoinJavaComponent.get;

import retrofit2.Response;

/**
 * Sync handler for CliK v4 entries; its collaborators are resolved from the Koin container when an
 * instance is created, so one must exist before construction.
 */
public class EntryRestSyncHandler extends RestSyncHandlerV4 {
    /**
     * Log tag built from the fully qualified class name.
     */
    private final static String TAG = EntryRestSyncHandler.class.getName();

    /**
     * Sync-extras key under which the ItemFilter arrives as a hex-encoded parcelable string.
     */
    public static final String EXTRA_ITEM_FILTER = "itemFilter";

    private final boolean DOWNLOAD_ALL = false;

    private final boolean SAVE_UNKNOWN = false;
    private final boolean FAIL_ON_INVALID_RESPONSE_ENTRY = false;
    private final boolean DETACH_NON_EXISTENT_ITEMS = false;


    /**
     * Injected through Koin's get at field initialisation; tests can replace these public fields
     * after construction.
     */
    public DaoSession daoSession = get(DaoSession.class);
    public ItemManager itemManager = get(ItemManager.class);
    public TripManager tripManager = get(TripManager.class);
    PdfSigner attachmentSigner = get(PdfSigner.class);
    public AbaCliKAccountManager abaCliKAccountManager = get(AbaCliKAccountManager.class);
    public AbaCliKPreferenceManager preferenceManager = get(AbaCliKPreferenceManager.class);
    public AbaClikNotificationManager notificationManager = get(AbaClikNotificationManager.class);
    public DBToEntryMapper dbToEntryMapper = get(DBToEntryMapper.class);
    public EntryToDBMapper entryToDBMapper = get(EntryToDBMapper.class);
    public UuidGenerator uuidGenerator = get(UuidGenerator.class);
    EntryValidatorV4 entryValidator = get(EntryValidatorV4.class);
    ApiHelper apiHelper = get(ApiHelper.class);
    public EventBus eventBus = get(EventBus.class);


    /**
     * Entry point of the sync pass. The download loop runs before upload, so server changes are
     * merged before local changes are sent. Each downloaded entry and the whole upload reply are
     * applied inside their own daoSession.runInTx call. Exceptions from insertOrReplace or a
     * malformed batch reply leave this method; only HTTP errors and validation failures are turned
     * into ExecutionContext errors.
     */
    @Override
    public void onPerformSync(final Context context, final SyncHandler.Params params, SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
        // The class loader of ItemFilter is passed so the parcelable can be rebuilt from its hex
        // string.
        ItemFilter itemFilter = ParcelableUtils.parcelableFromHexString(params.extras.getString(EXTRA_ITEM_FILTER), ItemFilter.class.getClassLoader());
        // No filter in the extras means no narrowing beyond the default type set applied below.
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        // A filter without types is limited to REST_API_TYPES_OLD_WAY.
        if (itemFilter.getTypes() == null) {
            itemFilter.withTypes(Item.Type.REST_API_TYPES_OLD_WAY);
        } else {
            EnumSet<Item.Type> types = EnumSet.copyOf(Arrays.asList(itemFilter.getTypes()));
            // retainAll returns true only when it removed something, e.g. a filter naming one
            // allowed and one foreign type keeps just the allowed one, logs an error and stores
            // the reduced set.
            if (types.retainAll(Item.Type.REST_API_TYPES_OLD_WAY)) { // fix wrong item filter
                AbaLog.Companion.e(TAG, "invalid item types in item filter");
                itemFilter.withTypes(types);
            }
        }
        final ClikApi clikApi = getClikApi(executionContext, params);
        // The numeric mandant of the account is sent as a string path value in every API call.
        final String mandantId = Integer.toString(params.abaclikAccount.getMandant());

        final Date appSyncStartDate = new Date();
        // Validation is on unless the preference explicitly disables it; a missing preference
        // counts as false, so it stays on.
        final boolean validationEnabled = !preferenceManager.getBoolean(R.string.pref_key_disable_validation, false);
        // Per-account helper that supplies the schema loader for validation and formats validation
        // messages.
        final ApiHelperV4 acctApiHelper = apiHelper.get(ApiHelperV4.class, params.abaclikAccount.getId());

        /* download items */
        for (Map.Entry<Long, String> itemIdPair : itemManager.loadItemsToDownload(params.abaclikAccount, true, itemFilter).entrySet()) {
            // The map value is used as the remote id to read; the call goes through
            // RestSyncHandler.execute with the shared execution context.
            final Response<Entry> entryResponse = RestSyncHandler.execute(executionContext, clikApi.readEntry(mandantId, itemIdPair.getValue(), null));
            final Entry entry = entryResponse.body();
            // On success the body is merged; on any other status the body is not used.
            if (entryResponse.isSuccessful()) {
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        // The local item is looked up by the id in the returned entry, not by the
                        // requested id, so a missing match is only logged.
                        Item item = itemManager.loadByRemoteId(params.abaclikAccount, entry.getId());
                        if (item != null) {
                            try {
                                insertOrReplace(executionContext, acctApiHelper, params.abaclikAccount, item, entry);
                            } catch (Exception e) {
                                // Runnable.run cannot throw checked exceptions, so the merge
                                // failure is wrapped.
                                throw new RuntimeException(e);
                            }
                        } else {
                            AbaLog.Companion.w(TAG, "missing local item: " + itemIdPair.getValue());
                        }
                    }
                });
            } else {
                // Failure branch: the local item gets a validation error carrying the HTTP code,
                // e.g. a 404 stores "failed to download entry (HTTP 404)" and additionally logs
                // "item not found on server".
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        Item item = itemManager.loadByRemoteId(params.abaclikAccount, itemIdPair.getValue());
                        if (item != null){
                            if (entryResponse.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                                AbaLog.Companion.e(TAG, "item not found on server: " + itemIdPair.getValue());
                            }

                            itemManager.setValidationError(item, entryToDBMapper.toValidationErrors(
                                    new ConstraintViolation().message(
                                            new FormattedString().defaultFormatString("failed to download entry (HTTP " + entryResponse.code() + ")")
                                    )
                            ));
                            itemManager.updateInternal(item, false, false, true);
                        } else {
                            AbaLog.Companion.e(TAG, "missing local item: " + itemIdPair.getValue());
                        }
                    }
                });
            }
        }

        /* upload items */
        final String lockOwner = this.getClass().getName() + ":" + params.abaclikAccount.getId();
        // The returned set is also the total used in the summary error text below.
        final Set<Long> itemIdsToUpload = itemManager.loadItemsToUpload(params.abaclikAccount, itemFilter);
        final Map<Long, List<SchemaViolation>> failedValidations = new HashMap<>();
        if (!itemIdsToUpload.isEmpty()) {
            // Only the ids returned by lockItems are processed; the same owner string releases
            // them in the finally block.
            final Set<Long> lockedItemIds = itemManager.lockItems(lockOwner, itemIdsToUpload);
            try {
                final List<Item> items = new ArrayList<>();
                final List<Entry> entries = new ArrayList<>();
                for (final long itemId : lockedItemIds) {
                    // Item entity may have been modified or deleted in background
                    // reload item to take recent change in account
                    Item item = daoSession.callInTxNoException(new Callable<Item>() {
                        @Override
                        public Item call() {
                            // loadDeep fetches the item with its related data; items without a
                            // remote id get a fresh UUID and are saved first, so the id sent to
                            // the server is the one insertOrReplace later compares with the reply.
                            Item item = daoSession.getItemDao().loadDeep(itemId);
                            if (item != null && item.getRemoteId() == null) {
                                item.setRemoteId(uuidGenerator.generate());
                                itemManager.updateInternal(item, null, false, true);
                            }
                            return item;
                        }
                    });
                    if (item != null) {
                        // Disabled items on trips without tariff support are never uploaded. Their
                        // status is stored as processed.
                        if(item.getDisabled() && item.getTrip() != null && !item.getTrip().getSupportTariff()){
                            // Stored as processed and skipped, so it is neither validated nor
                            // sent.
                            item.setStatusEnum(Item.Status.REMOTE_PROCESSED);
                            itemManager.updateInternal(item, null, false, true);
                            continue;
                        }else{
                            ValidationResult validationResult = new ValidationResult();
                            // PDF signing runs only when the signing service is available; a
                            // SigningException adds a violation, which sends the item to
                            // failedValidations even when schema validation is disabled.
                            if (PdfSigner.isServiceAvailable(context, params.abaclikAccount, abaCliKAccountManager, preferenceManager)) {
                                try {
                                    attachmentSigner.persistPdf(context, item);
                                }catch (SigningException e){
                                    AbaLog.Companion.e(TAG,"Could not persist PDF attachments", e);
                                    validationResult.schemaViolations.add(new SchemaViolation().nonLocalizedMessage(context.getString(R.string.error_upload_failed)));
                                }
                            }
                            // persistPdf may change the item's attachments, so the entry must be
                            // built from a fresh load.
                            item = daoSession.getItemDao().loadDeep(itemId); // reload, may be modified by persistPdf
                            if (item != null) {
                                Entry entry = dbToEntryMapper.createEntry(itemManager, item, true);
                                if (validationEnabled) {
                                    // Client-side validation of the outgoing entry (flag true),
                                    // adding to any signing violation already present.
                                    entryValidator.validateEntry(validationResult, entry, true, acctApiHelper.getSchemaLoadCallback());
                                }

                                // Called for every item, including those with no violations.
                                itemManager.saveValidationErrors(context, item, validationResult.schemaViolations);
                                // items and entries are filled in the same order; the reply is
                                // later matched to items purely by position.
                                if (validationResult.schemaViolations.isEmpty()) {
                                    items.add(item);
                                    entries.add(entry);
                                } else {
                                    failedValidations.put(item.getId(), validationResult.schemaViolations);
                                    // Failed items go back to CREATED and are left out of the
                                    // batch.
                                    itemManager.updateItemStatus(context, item.getId(), Item.Status.CREATED); // reset to created status
                                }
                            } else {
                                AbaLog.Companion.e(TAG, "Cannot reload the item with ID " + itemId);
                            }
                        }
                    } else {
                        AbaLog.Companion.e(TAG, "Cannot load the item with ID " + itemId);
                    }
                }

                // All valid entries go to the server in a single createOrUpdateEntries call.
                final Response<List<Entry>> response = RestSyncHandler.execute(
                        executionContext,
                        clikApi.createOrUpdateEntries(mandantId, entries));
                if (response.isSuccessful()) {
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            final List<Entry> responseEntries = response.body();
                            if (responseEntries != null) {
                                // Reply entries are paired with sent items by index; e.g. sending
                                // 3 and receiving 2 throws "invalid batch response", as does a
                                // null body.
                                if (responseEntries.size() == entries.size()) {
                                    final Iterator<Item> itemIterator = items.iterator();
                                    for (final Entry entry : responseEntries) {
                                        final Item item = itemIterator.next();
                                        try {
                                            insertOrReplace(executionContext, acctApiHelper, params.abaclikAccount, item, entry);
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                } else {
                                    throw new RuntimeException("invalid batch response");
                                }
                            } else {
                                throw new RuntimeException("invalid batch response");
                            }
                        }
                    });
                } else {
                    // An unsuccessful batch is recorded with the response; no item is merged in
                    // that case.
                    RestSyncHandler.addError(executionContext, "Failed to fetch entries", response);
                }

                // Exactly one failure gets the detailed message from the helper; a blank message
                // is replaced by null.
                if (failedValidations.size() == 1) {
                    StringBuilder sb = new StringBuilder();
                    acctApiHelper.appendValidationErrorMessage(context, sb, failedValidations.values().iterator().next());
                    String msg = sb.toString();
                    if (StringUtils.isNullOrBlank(msg)) {
                        msg = null;
                    }
                    executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(msg)));
                } else if (failedValidations.size() > 0) {
                    // Several failures get a summary, e.g. 2 failed of 5 selected for upload,
                    // where 5 is the size of itemIdsToUpload, not of the locked set.
                    executionContext.addError(new ErrorDescriptor(Status.Type.ERROR, 0, new Exception(context.getString(R.string.validation_error_some_items_failed_validation,
                            failedValidations.size(),
                            itemIdsToUpload.size()))));
                }
            } finally {
                // Runs even when the batch merge throws, so locks never outlive this pass.
                itemManager.unlockItems(lockOwner, lockedItemIds);
            }
        }

        // Posted only when no exception escaped, telling listeners to refresh timesheet data.
        eventBus.post(RefreshDataManager.API_CALL.SYNC_TIMESHEET);
    }


    /**
     * Merges a server entry into an existing local item. A local remote id that differs from the
     * entry id throws. The reply is validated only for logging (flag false), then mapped to a new
     * Item that takes the local id and timesheet. The local status is kept when it is INVALID or
     * when the client transition table allows moving from the local status to the remote one;
     * otherwise the remote status wins, with REMOTE_FAILED mapped to CREATED. Attachments known by
     * remote id take their local ids. Finally the local item receives the resulting status, a new
     * status date if the status changed, and the validation error, and is saved.
     */
    private void insertOrReplace(ExecutionContext context, ApiHelperV4 acctApiHelper, AbaCliKAccount abaCliKAccount, Item item, Entry entry) throws Exception {
        if (item != null) {
            if (item.getRemoteId() != null && !Objects.equals(item.getRemoteId(), entry.getId())) {
                throw new RuntimeException("ids don't match");
            }
            // Reloads the entity from the database so later comparisons use its stored state.
            item.refresh();

        }

        ValidationResult validationResult = new ValidationResult();
        entryValidator.validateEntry(validationResult,
                entry,
                false,
                acctApiHelper.getSchemaLoadCallback());
        if (!validationResult.schemaViolations.isEmpty()) {
            String msg = "validation of response entry failed:\n" + violationsToExceptionMessage(validationResult.schemaViolations).toString();
            // Invalid server replies are only logged as a warning and are still merged.
            context.log(LogMessage.Level.WARN, msg, null);
        }

        Item newItem = entryToDBMapper.createItem(itemManager, abaCliKAccount, entry);

        if (item != null) {
            newItem.setId(item.getId());

            EntryStatus currentStatus = DBToEntryMapper.getEntryStatus(item);
            EntryStatus remoteStatus = DBToEntryMapper.getEntryStatus(newItem);

            // keep the client status if the transition from the current status is allowed
            Set<EntryStatus> allowedTransitionsFromCurrentStatus = ApiUtils.ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS.get(currentStatus);
            // Example: if the local status maps to a state whose allowed client transitions
            // contain the remote state, the local status survives; if the table has no entry for
            // the local state, the remote status is used.
            if (item.getStatusEnum() == Item.Status.INVALID || (allowedTransitionsFromCurrentStatus != null && allowedTransitionsFromCurrentStatus.contains(remoteStatus))) {
                newItem.setStatusEnum(item.getStatusEnum());
            }
        }

        // do not keep this status on client side
        if (newItem.getStatusEnum() == Item.Status.REMOTE_FAILED) {
            newItem.setStatusEnum(Item.Status.CREATED);
        }


        // The id is only set when a local item exists, so attachments are matched only then.
        if (newItem.getId() != null) {
            // reuse the local ids of attachments already known by remote id
            for (Attachment newAtt : newItem.getAttachments()) {
                Attachment existingAtt = itemManager.getAttachmentByRemoteId(newItem, newAtt.getRemoteId());
                // Matched attachments get the existing row id and the item's id; unmatched ones
                // keep the ids from the mapper.
                if (existingAtt != null) {
                    newAtt.setId(existingAtt.getId());
                    newAtt.setItemId(newItem.getId());
                }
            }
        }

        if (item != null) {
            newItem.setTimesheet(item.getTimesheet());
        }

        if (item != null) {
            // The status date is refreshed only on an actual status change, compared as stored
            // status values.
            if (!item.getStatus().equals(newItem.getStatus())) {
                item.setStatusEnum(newItem.getStatusEnum());
                item.setStatusDate(new Date());
            }
            item.setValidationError(newItem.getValidationError());
            // Only the existing item is written here; newItem itself is not saved by this method.
            itemManager.updateInternal(item, false, false, true);
        }
    }


    /**
     * Joins violations into one text, one per line, as "property : rule: message"; the property
     * prefix is left out when it is null or empty, e.g. two violations give "amount : required:
     * missing" then "\nformat: bad date". An empty list yields an empty builder.
     */
    private StringBuilder violationsToExceptionMessage(List<SchemaViolation> schemaViolations) {
        StringBuilder msg = new StringBuilder();
        for (SchemaViolation schemaViolation : schemaViolations) {
            if (msg.length() > 0) {
                msg.append("\n");
            }
            if (schemaViolation.getProperty() != null && !schemaViolation.getProperty().isEmpty()) {
                msg.append(schemaViolation.getProperty());
                msg.append(" : ");
            }
            msg.append(schemaViolation.getRule());
            msg.append(": ");
            msg.append(schemaViolation.getMessage());
        }
        return msg;
    }


}
