package ch.abacus.android.abaclik2.manager;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.AbaCliKAccountDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abaclik2.util.ItemAction;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.persistence.SQLiteUtils;
import ch.abacus.android.validation.PropertyConstraint;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import io.zerocopy.json.validator.SchemaViolation;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import org.greenrobot.greendao.query.Query;

public class ItemManager {
    private static final String TAG;

    private final static TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE;

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final Context context;
    private final DaoSession daoSession;
    private final Query<Item> qByRemoteId;
    private final AbaCliKAccountManager accountManager;
    private final Map<Account, SyncRequest> delayedSyncRequests;
    private final Handler mainHandler;
    private final Runnable delayedItemSyncRequestRunnable;
    private final ItemActionUtils itemActionUtils;
    private final AbaClikNotificationManager notificationManager;
    private final SupportSQLiteDatabase db;
    ApiHelper apiHelper;

    public Set<Long> loadItemIdsFromAccount(AbaCliKAccount account) {
        Set<Long> itemIdSet = new HashSet<>();
        String itemIdColumnName = ItemDao.Properties.Id.columnName;
        String itemStateColumnName = ItemDao.Properties.Status.columnName;
        String accountIdColumnName = ItemDao.Properties.AccountId.columnName;
        // The account id is concatenated as a number. A null id yields "=null", which SQL never
        // matches, so the result is then empty.
        String sql = "SELECT t." + itemIdColumnName + ",t." + itemStateColumnName + ",t." + accountIdColumnName + " FROM ITEM t WHERE t." + accountIdColumnName + "=" + account.getId();
        Cursor cursor = this.db.query(sql, null);
        try {
            while (cursor.moveToNext()) {
                Long itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
                // fromId may return null for an unknown status id. That is treated like a missing
                // status and throws.
                Item.Status itemState = !cursor.isNull(1) ? Item.Status.fromId(cursor.getInt(1)) : null;
                Long itemAccountId = !cursor.isNull(2) ? cursor.getLong(2) : null;
                // A row with any missing column aborts the whole load rather than being skipped.
                if ((itemId == null)) {
                    throw new IllegalArgumentException("item has no id");
                }
                if ((itemState == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no status");
                }
                if ((itemAccountId == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no account");
                }
                itemIdSet.add(itemId);
            }
        } finally {
            cursor.close();
        }
        return itemIdSet;
    }

    public Item loadByRemoteId(AbaCliKAccount account, String remoteId) {
        // greenDAO queries are bound to one thread. forCurrentThread gives this thread its own
        // instance, so setting parameters cannot race with other threads.
        final Query<Item> query = this.qByRemoteId.forCurrentThread();
        query.setParameter(0, account.getId());
        query.setParameter(1, remoteId);
        return query.unique();
    }

    public ConstraintMap getItemConstraints(Item item) {
        ApiHelper apiHelper1 = this.apiHelper;
        Long accountId = item.getAccount().getId();
        return apiHelper1.get(accountId).getItemConstraints(item);
    }

    public boolean saveValidationErrors(final Context ctx, final Item item, final Collection<SchemaViolation> violations) {
        // Items that were never saved have no id; nothing is written and false is returned.
        if (!(item.getId() == null)) {
            this.daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    // Refreshes from the database first, so the write inside the transaction
                    // starts from the stored row rather than from possibly stale fields in the
                    // passed object.
                    daoSession.getItemDao().refresh(item);
                    setValidationError(item, violations);
                    updateInternal(item, null, false, true);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public void setValidationError(Item item, Collection<SchemaViolation> errors) {
        try {
            // A null collection is stored as an empty JSON list, so getValidationError returns an
            // empty list and never null.
            if (errors == null) {
                errors = Collections.emptyList();
            }
            item.setValidationError(this.objectMapper.writeValueAsString(errors));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public Collection<SchemaViolation> getValidationError(Item item) {
        try {
            String errorMessages = item.getValidationError();
            // No stored errors, whether null or an empty string, means an empty list rather than a
            // parse failure.
            if ((errorMessages == null || errorMessages.isEmpty())) {
                return Collections.emptyList();
            }
            return this.objectMapper.readValue(errorMessages, VALIDATION_ERROR_LIST_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public ValidationResult validate(Context ctx, Item item, List<ItemProperty> itemProperties, int flags) {
        return this.apiHelper.validate(ctx, item, itemProperties, flags);
    }

    public ValidationResult validate(Context ctx, Item item, int flags) {
        return validate(ctx, item, null, flags);
    }

    public List<String> getLastErrors(Context ctx, Item item) {
        return this.apiHelper.getLastErrors(ctx, item, this);
    }

    public String getLastErrorsAsMultiLineString(Context ctx, Item item) {
        // Errors are joined by newlines with no trailing newline.
        return StringUtils.implodeToCharSequence(getLastErrors(ctx, item), "\n").toString();
    }

    public String getLastErrorsAsBulletListString(Context ctx, Item item) {
        // Each error becomes an HTML bullet followed by a line break, including the last one. An
        // empty list gives "".
        String val = "";
        for (String s : getLastErrors(ctx, item)) {
            val += "&#8226; " + s + "<br/>";
        }
        return val;
    }

    public void appendValidationErrorMessage(Context ctx, Long accountId, StringBuilder buffer, Collection<SchemaViolation> violations) {
        this.apiHelper.get(accountId).appendValidationErrorMessage(ctx, buffer, violations);
    }

    public void appendValidationErrorMessage(Context ctx, AbaCliKAccount account, StringBuilder buffer, Collection<SchemaViolation> violations) {
        appendValidationErrorMessage(ctx, account.getId(), buffer, violations);
    }

    public CharSequence getItemPropertyTranslation(Context ctx, AbaCliKAccount itemAccount, String propertyPath) {
        return this.apiHelper.get(itemAccount.getId()).getItemPropertyTranslation(ctx, propertyPath);
    }

    public boolean updateItemStatus(Context ctx, Long itemId, Item.Status newState) {
        // Returns true only if exactly one item changed. Both -1 (rejected) and 0 give false.
        return 1 == updateItemStatus(ctx, Collections.singleton(itemId), newState, false);
    }

    public int updateItemStatus(final Context ctx, final Collection<Long> itemIds, final Item.Status newState, final boolean partial) {
        // Runs in one transaction. With partial false it is all-or-nothing and returns -1 if the
        // action is unavailable for the set or any item fails validation. With partial true it
        // returns how many items actually changed.
        return this.daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int updated = 0;
                List<Item> items;
                final ItemAction itemAction;
                // Only these three target states map to an action. Any other state gives null, so
                // partial mode changes nothing and returns 0, while full mode returns -1.
                switch (newState) {
                    case FLAGGED:
                        itemAction = ItemAction.FLAG;
                        break;
                    case CREATED:
                        itemAction = ItemAction.UNFLAG;
                        break;
                     case REMOTE_PENDING:
                         itemAction = ItemAction.UPLOAD;
                         break;
                    default:
                        itemAction = null;
                        break;
                }
                if (partial) {
                    if (null != itemAction) {
                        items = loadItems(itemIds);
                        for (Item item : items) {
                            // Flagging also requires the item to pass validation with flags 3. The
                            // other actions only need to be among the item's available actions.
                            if ((itemActionUtils.getActions(item).contains(itemAction) && ((itemAction != ItemAction.FLAG) || validate(ctx, item, null, 3).schemaViolations.isEmpty()))) {
                                item.setStatusEnum(newState);
                                updated++;
                            }
                            // Every loaded item is written back, including ones whose status was
                            // not changed.
                            updateInternal(item, null, false, true);
                        }
                    }
                } else {
                    items = loadItems(itemIds);
                    // The action must be available for the whole set, as computed by
                    // getAvailableItemActions, not item by item.
                    if ((null != itemAction) && getAvailableItemActions(items).contains(itemAction)) {
                        // All items are validated before any status is set. A single failure
                        // returns -1 before anything is written, so the set stays unchanged.
                        for (Item item : items) {
                            if ((itemAction == ItemAction.FLAG) && !validate(ctx, item, null, 3).schemaViolations.isEmpty()) {
                                return -1;
                            }
                        }
                        for (Item item : items) {
                            item.setStatusEnum(newState);
                            updateInternal(item, null, false, true);
                        }
                        // Counts the loaded items, which can be fewer than the ids passed in.
                        updated += items.size();
                    } else {
                        return -1;
                    }
                }
                return updated;
            }
        });
    }

    public int flagItems(final Context ctx, final Collection<Long> itemIds) {
        return this.daoSession.callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() {
                List<Item> items = loadItems(itemIds);
                items = FluentIterable.from(items).filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item item) {
                        // Uses validation flags 7 here, unlike the flags 3 used in
                        // updateItemStatus.
                        return validate(ctx, item, null, 7).schemaViolations.isEmpty();
                    }
                }).toList();
                // The number of requested ids minus the items that passed. Any id that yields no
                // passing item adds to it, so 0 means every id was loaded and valid. For example,
                // 5 ids with 4 valid items gives 1.
                int revalidationErrors = itemIds.size() - items.size();
                // Nothing is flagged unless all requested items passed.
                if ((revalidationErrors == 0)) {
                    AbaCliKAccount currentAccount = accountManager.getCurrentAccount();
                    // For a local account no status is changed, yet 0 is still returned.
                    if (AbaCliKAccountManager.isLocalAccount(currentAccount)) {
                    } else {
                        for (Item item : items) {
                            item.setStatusEnum(Item.Status.FLAGGED);
                            updateInternal(item, true, false, true);
                        }
                    }
                }
                return revalidationErrors;
            }
        });
    }

    public void unflagItems(final Context ctx, final List<Long> itemIds) {
        this.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Item item : loadItems(itemIds)) {
                    item.setStatusEnum(Item.Status.CREATED);
                    updateInternal(item, true, false, true);
                }
            }
        });
    }

    public List<SyncRequest> createSyncRequests(ItemFilter filter) {
        final List<SyncRequest> syncRequests = new ArrayList();
        List<AbaCliKAccount> accounts;
        // No account restriction in the filter means every stored account gets sync requests.
        if (filter.getAccounts() == null) {
            accounts = this.accountManager.loadAll();
        } else {
            accounts = new ArrayList();
            for (long accountId : filter.getAccounts()) {
                accounts.add(this.accountManager.loadById(Long.valueOf(accountId)));
            }
        }
        for (AbaCliKAccount account : accounts) {
            Account syncAccount;
            try {
                syncAccount = this.accountManager.getSystemAccount(account);
            } catch (Exception e) {
                this.accountManager.setAccountStatus(account.getAndroidAccountId(), Collections.singletonList(this.notificationManager.getErrorDescriptor(e)));
                continue;
            }
            for (Item.Type type : ItemFilter.getTypeSet(filter)) {
                // Cloned so the caller's filter is not narrowed. One request is built per account
                // and item type, e.g. 2 accounts and 3 types give 6 requests.
                ItemFilter syncFilter = filter.clone().inAccount(account.getId()).withType(type);
                SyncRequest syncRequest = new SyncRequest(syncAccount);
                syncRequest.syncEntries(syncFilter);
                syncRequests.add(syncRequest);
            }
        }
        return syncRequests;
    }

    public void requestDelayedSync(final List<SyncRequest> syncRequests) {
        // The pending map is touched here only on the main handler thread, so merges are
        // serialised. The sync runnable is posted only when merge reports a change.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AbaLog.Companion.v(TAG, "requesting delayed sync");
                if (SyncRequest.merge(delayedSyncRequests, syncRequests)) {
                    mainHandler.post(delayedItemSyncRequestRunnable);
                }
            }
        });
    }

    public void updateFromServer(final AbaCliKAccount account, final List<PaymentState> states) {
        this.daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                Item localItem;
                Date now = new Date();
                for (PaymentState state : states) {
                    // The server identifier is lowercased before lookup. An item whose stored
                    // remoteId differs only in case is not found and is skipped.
                    localItem = loadByRemoteId(account, state.identifier.toLowerCase());
                    if (localItem != null) {
                        Item.Status itemStatus = Item.Status.fromServerState(state.state);
                        // An unrecognised server state leaves the item untouched: its status, date
                        // and errors are not written.
                        if (itemStatus == null) {
                            AbaLog.Companion.w(TAG, String.format("The server reports item %s as unknown", localItem.getRemoteId()));
                        } else {
                            switch (itemStatus) {
                                // An invalid item is only logged here. Its INVALID status is still
                                // stored below.
                                case INVALID:
                                    AbaLog.Companion.w(TAG, String.format("The server reports item %s as invalid", localItem.getRemoteId()));
                                    break;
                                case REMOTE_PROCESSED:
                                case REMOTE_FAILED:
                                    // IN_OUT items go back to CREATED once the server has
                                    // processed or failed them, rather than keeping the remote
                                    // state.
                                    if (localItem.getTypeEnum() == Item.Type.IN_OUT) {
                                        itemStatus = Item.Status.CREATED;
                                        break;
                                    }
                                    break;
                            }
                            localItem.setStatusEnum(itemStatus);
                            localItem.setStatusDate(now);
                            SchemaViolation violation = new SchemaViolation();
                            violation.nonLocalizedMessage(state.message);
                            // Replaces any earlier validation errors with the single server
                            // message.
                            setValidationError(localItem, Collections.singletonList(violation));
                            updateInternal(localItem, false, false, true);
                        }
                    }
                }
            }
        });
    }

    /***
     * Loads the items past the flagged state that match the given filter (ignoring its statuses),
     * and groups their remoteIds by the Android account id of their account.
     *
     * @return map from Android account id to a set of item remoteIds
     */
    @Deprecated
    private Map<String, Set<String>> loadItemsToDownload(ItemFilter itemFilter) {
        Long itemId, itemAccountId;
        String itemRemoteId;
        Item.Status itemStatus;
        Map<String, Set<String>> result = new HashMap();
        // foreign table
        String accountTable = "ACCOUNT";

        String tableAlias = "t";
        String accountTableAlias = "a";

        String itemTableId = tableAlias + "." + ItemDao.Properties.Id.columnName;
        String accountAndroidAccountId = accountTableAlias + "." + AbaCliKAccountDao.Properties.Id.columnName;

        String itemStatusColumn = tableAlias + "." + ItemDao.Properties.Status.columnName;
        String itemAccountIdColumn = tableAlias + "." + ItemDao.Properties.AccountId.columnName;
        String itemRemoteIdColumn = tableAlias + "." + ItemDao.Properties.RemoteId.columnName;

        String accountDeleted = accountTableAlias + "." + AbaCliKAccountDao.Properties.Deleted.columnName;
        String accountType = accountTableAlias + "." + AbaCliKAccountDao.Properties.Type.columnName;

        // select criteria
        String selection = null;
        String[] selectionArgs = null;

        if (itemFilter != null) {
            // take a copy as we are going to modify it
            ItemFilter filter = itemFilter.clone();
            // Statuses from the filter are cleared because the query itself selects every status
            // past FLAGGED.
            filter.withStatuses((Item.Status[]) null);

            ItemFilter.SQLPredicate predicate = filter.getSQLPredicate(context, this.daoSession, tableAlias);

            selection = predicate.getSelection();
            if ((selection != null) && (selection.length() > 0)) {
                // Arguments are attached only when the predicate produced a non-empty selection.
                selectionArgs = SQLiteUtils.appendSelectionArgs(selectionArgs, predicate.getSelectionArgs());
            }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(itemTableId).append(',').append(itemRemoteIdColumn).append(',').append(itemStatusColumn).append(',').append(itemAccountIdColumn);
        sql.append(" FROM ").append("ITEM").append(" ").append(tableAlias);
        sql.append(" WHERE ");
        sql.append(itemAccountIdColumn).append(" IS NOT NULL");
        sql.append(" AND ");
        sql.append(itemRemoteIdColumn).append(" IS NOT NULL");
        sql.append(" AND ");
        // Compares status ids numerically, so correctness depends on every later state having a
        // larger id than FLAGGED.
        sql.append(itemStatusColumn).append(" > ").append(Item.Status.FLAGGED.id);

        // Only items of non-deleted ABACUS accounts are included.
        sql.append(" AND EXISTS(");
        sql.append(" SELECT * FROM ").append(accountTable).append(" ").append(accountTableAlias);
        sql.append(" WHERE ").append(accountAndroidAccountId).append(" = ").append(itemAccountIdColumn);
        sql.append(" AND ").append(accountDeleted).append(" = 0");
        sql.append(" AND ").append(accountType).append(" IN (").append(AbaCliKAccount.Type.ABACUS.id).append(")");
        sql.append(")");

        if ((selection != null)) {
            sql.append(" AND(").append(selection).append(") ");
        }

        // Rows come grouped by account, although the result map does not keep this order.
        sql.append(" ORDER BY ").append(itemAccountIdColumn).append(" ASC");
        sql.append(";");

        // execute query
        Cursor cursor = this.db.query(sql.toString(), selectionArgs);

        try {
            // process result
            while (cursor.moveToNext()) {
                itemId = !cursor.isNull(0) ? cursor.getLong(0) : null;
                itemRemoteId = !cursor.isNull(1) ? cursor.getString(1) : null;
                itemStatus = !cursor.isNull(2) ? Item.Status.fromId(cursor.getInt(2)) : null;
                itemAccountId = !cursor.isNull(3) ? cursor.getLong(3) : null;

                // check parameters
                if ((itemRemoteId == null)) {
                    throw new IllegalArgumentException("item has no remoteId");
                }
                if ((itemId == null)) {
                    throw new IllegalArgumentException("item has no id");
                }
                if ((itemStatus == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no status");
                }
                if ((itemAccountId == null)) {
                    throw new IllegalArgumentException("item " + itemId + " has no account");
                }

                AbaCliKAccount account = this.daoSession.getAbaCliKAccountDao().load(itemAccountId);
                // An item whose account row is missing is logged and skipped instead of aborting
                // the load.
                if ((account == null)) {
                    AbaLog.Companion.e(TAG, "item " + itemId + " has dangling account reference");
                    continue;
                }
                // Results are keyed by the Android account id, not the database account id.
                // Duplicate remoteIds collapse in the set.
                Set<String> remoteIds = result.get(account.getAndroidAccountId());
                if ((remoteIds == null)) {
                    remoteIds = new HashSet<>();
                    result.put(account.getAndroidAccountId(), remoteIds);
                }
                remoteIds.add(itemRemoteId);
            }
        } finally {
            // release cursor resources
            cursor.close();
        }

        return result;
    }

    /**
     * get never returns null: a missing property yields PropertyConstraint.unspecified().
     * containsKey still reports only real entries.
     */
    public static class ConstraintMap extends HashMap<String, PropertyConstraint> {
        @Override
        public PropertyConstraint get(Object key) {
            PropertyConstraint value = super.get(key);
            return (value == null) ? PropertyConstraint.unspecified() : value;
        }
    }
}
