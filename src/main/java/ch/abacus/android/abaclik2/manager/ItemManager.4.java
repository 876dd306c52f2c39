package ch.abacus.android.abaclik2.manager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.ItemMetadata;
import ch.abacus.android.abaclik2.data.ItemMetadataDao;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.data.ItemPropertyDao;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.abaclik2.data.LinkDao;
import ch.abacus.android.abaclik2.data.MetaData;
import ch.abacus.android.abaclik2.data.MetaDataDao;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.ItemFileService;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.Step;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.base.PrivacySettingsManager;
import ch.abacus.android.abainbox.util.UuidGenerator;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Creates, edits, deletes and purges items and their attachments, and decides whether an item and
 * its dates may be edited.
 */
public class ItemManager {
    private static final String TAG;

    private final AbaCliKAccountManager accountManager;

    private final DaoSession daoSession;

    private final UuidGenerator uuidGenerator;

    private final SupportSQLiteDatabase db;

    private final AbaClikNotificationManager notificationManager;

    private final FileStore fileStore;

    PrivacySettingsManager privacySettingsManager;

    public enum TimerCommand {
        PAUSE,
        START,
        STOP
    }

    /**
     * Hard-deletes everything stored for the account's id: restrictions, items with their
     * children, links, enumerators and metadata. Then it deletes the attachment files and notifies
     * listeners. An account without an id is only logged.
     */
    public void purgeAccountData(final AbaCliKAccount account) {
        if (account.getId() != null) {
            final ExecutionContext executionContext = new AbacusAccountSync.BaseExecutionContext(notificationManager, TAG) {
                @Override
                public boolean isCancelled() {
                    return false;
                }
            };
            QueryBuilder<Item> queryBuilder = daoSession.getItemDao().queryBuilder();
            // eq(null) only reserves placeholder 0. The real account id is bound after build().
            // The same pattern is used for the delete queries below.
            queryBuilder.where(ItemDao.Properties.AccountId.eq(null));
            Query<Item> query = queryBuilder.build();
            query.setParameter(0, account.getId());
            final List<Item> items = query.list();
            // Every row delete of the purge commits or rolls back as one unit. The item list was
            // read before the transaction so the files can still be found afterwards.
            daoSession.runInTx(new Runnable() {
                @Override
                public void run() {
                    try {
                        executionContext.step("deleteAllRestrictions",
                            new Step<Void>() {
                                @Override
                                public Void execute() throws Exception {
                                    // Roots are picked through their enumerator's account, because
                                    // constraint rows are matched here only via
                                    // ENUMERATOR.ACCOUNT_ID. They have to go while the enumerators
                                    // still exist, that is before the enumerator delete further
                                    // down.
                                    step("deleteRestrictionRoots",
                                        new Step<Void>() {
                                            @Override
                                            public Void execute() throws Exception {
                                                try (SupportSQLiteStatement statement = ItemManager.this.db.compileStatement(
                                                    new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT")
                                                        .append("WHERE ").appendName(EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append("IN (")
                                                        .append("SELECT ")
                                                        .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ')
                                                        .appendName("RESTRICTION_ROOT")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR").append(' ')
                                                        .appendName("ENUMERATOR")
                                                        .append(" ON ").appendName("ENUMERATOR", EnumeratorDao.Properties.Id.columnName)
                                                        .append(" = ")
                                                        .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
                                                        .append(" WHERE ").appendName("ENUMERATOR", EnumeratorDao.Properties.AccountId.columnName)
                                                        .append(" = ").appendValue(account.getId())
                                                        .append(")")
                                                        .toString()
                                                )) {
                                                    int count = statement.executeUpdateDelete();
                                                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction root records: " + count);
                                                }
                                                return null;
                                            }
                                        }
                                    );
                                    // Must run after the root delete above. It removes every
                                    // exception row whose root no longer exists, so it also clears
                                    // exceptions left orphaned by any earlier delete, not only
                                    // this account's.
                                    step("deleteRestrictions",
                                        new Step<Void>() {
                                            @Override
                                            public Void execute() throws Exception {
                                                try (SupportSQLiteStatement statement = ItemManager.this.db.compileStatement(
                                                    new RawStatementBuilder()
                                                        .append("DELETE FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION")
                                                        .append("WHERE ")
                                                        .appendName(EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append("NOT IN(")
                                                        .append("SELECT ")
                                                        .appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
                                                        .append(" FROM ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append(' ')
                                                        .appendName("RESTRICTION")
                                                        .append(" INNER JOIN ").appendName("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ')
                                                        .appendName("RESTRICTION_ROOT")
                                                        .append(" ON ")
                                                        .appendName("RESTRICTION_ROOT", EnumeratorCombinationConstraintDao.Properties.Id.columnName)
                                                        .append(" = ")
                                                        .appendName("RESTRICTION", EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
                                                        .append(")")
                                                        .toString()
                                                )) {
                                                    int count = statement.executeUpdateDelete();
                                                    executionContext.log(LogMessage.Level.VERBOSE, "Deleted restriction records: " + count);
                                                }
                                                return null;
                                            }
                                        }
                                    );
                                    return null;
                                }
                            }
                        );
                    } catch (Exception e) {
                        // Step.execute may throw checked exceptions but Runnable cannot, so they
                        // are wrapped. The unchecked exception leaves runInTx without marking the
                        // transaction successful, and the whole purge rolls back.
                        throw new RuntimeException("failed to delete restrictions", e);
                    }
                    for (Item item : items) {
                        ItemManager.this.purgeItemNonTransactional(item);
                    }
                    QueryBuilder<Link> linkQueryBuilder = ItemManager.this.daoSession.getLinkDao().queryBuilder();
                    linkQueryBuilder.where(LinkDao.Properties.AccountId.eq(null));
                    DeleteQuery<Link> deleteQuery = linkQueryBuilder.buildDelete();
                    deleteQuery.setParameter(0, account.getId());
                    deleteQuery.executeDeleteWithoutDetachingEntities();

                    QueryBuilder<Enumerator> enumeratorQueryBuilder =
                        ItemManager.this.daoSession.getEnumeratorDao().queryBuilder();
                    enumeratorQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(null));
                    DeleteQuery<Enumerator> enumeratorDeleteQuery = enumeratorQueryBuilder.buildDelete();
                    enumeratorDeleteQuery.setParameter(0, account.getId());
                    enumeratorDeleteQuery.executeDeleteWithoutDetachingEntities();

                    QueryBuilder<MetaData> metaDataQueryBuilder = ItemManager.this.daoSession.getMetaDataDao()
                        .queryBuilder();
                    metaDataQueryBuilder.where(MetaDataDao.Properties.AccountId.eq(null));
                    DeleteQuery<MetaData> metaDataDeleteQuery = metaDataQueryBuilder.buildDelete();
                    metaDataDeleteQuery.setParameter(0, account.getId());
                    metaDataDeleteQuery.executeDeleteWithoutDetachingEntities();
                }
            });
            // Only reached when the transaction succeeded, because an exception from runInTx skips
            // this loop. After a rolled-back purge the attachment files stay on disk together with
            // their rows.
            for (Item item : items) {
                for (Attachment attachment : item.getAttachments()) {
                    fileStore.deleteAttachmentFile(attachment);
                }
            }
            notifyItemsChanged(items, 0);
        } else {
            AbaLog.Companion.e(TAG, "Purge failed, account id is null");
        }
    }

    /**
     * Soft delete: the row stays, marked deleted, with a new modification date. This method opens
     * no transaction of its own. The timer is paused first so that no active time span stays open
     * on a deleted item.
     */
    private void deleteItemNonTransactional(Item item) {
        pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        item.setDeleted(true);
        item.setModificationDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+02:00'", Locale.getDefault())
            .format(Calendar.getInstance().getTime()));
        final AbaCliKAccount account = item.getAccount();
        // A remote-processed ABANINJA item becomes FLAGGED on delete instead of keeping its
        // processed status.
        if (item.getStatusEnum() == Item.Status.REMOTE_PROCESSED
            && account != null
            && account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA) {
            item.setStatusEnum(Item.Status.FLAGGED);
        }
        updateInternal(item, null, false, true);
    }

    private void purgeItemNonTransactional(final Item item) {
        // Only persisted items can be purged, because every child delete below is keyed by the
        // item id.
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }
        // A failing pause must not stop the purge. It is logged and the item is removed anyway.
        try {
            pauseTimerNonTransactional(item, ZoneTrigger.Type.MANUALLY);
        } catch (Exception e) {
            e.printStackTrace();
            AbaLog.Companion.e(TAG, "failed to pause timer during purge", e);
        }
        for (Attachment attachment : item.getAttachments()) {
            purgeAttachmentNonTransactional(attachment);
        }
        QueryBuilder<TimeSpan> queryBuilder = daoSession.getTimeSpanDao().queryBuilder();
        queryBuilder.where(TimeSpanDao.Properties.ItemId.eq(item.getId()));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        QueryBuilder<ItemMetadata> metadataQueryBuilder = daoSession.getItemMetadataDao().queryBuilder();
        metadataQueryBuilder.where(ItemMetadataDao.Properties.ItemId.eq(item.getId()));
        metadataQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        QueryBuilder<ItemProperty> itemPropertyQueryBuilder = daoSession.getItemPropertyDao().queryBuilder();
        itemPropertyQueryBuilder.where(ItemPropertyDao.Properties.ItemId.eq(item.getId()));
        itemPropertyQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();

        // The location row is deleted only when it was persisted. An unsaved location object is
        // ignored.
        if (item.getLocation() != null && item.getLocation().getId() != null) {
            daoSession.getGeoObjectDao().delete(item.getLocation());
        }

        // The in-memory entity is flagged as deleted as well, so holders of this instance see the
        // purge.
        item.setDeleted(true);
        daoSession.getItemDao().delete(item);
    }

    /**
     * Removes the row only. The attachment file on disk is not touched here.
     */
    private void purgeAttachmentNonTransactional(Attachment attachment) {
        attachment.setDeleted(true);
        daoSession.getAttachmentDao().delete(attachment);
    }

    private void pauseTimerNonTransactional(Item item, ZoneTrigger.Type triggerType) {
        // Pausing happens only when a time span is running. A failed pause is never thrown. It is
        // reported to Crashlytics unless the privacy option is none.
        if (getActiveTimeSpan(item).isPresent()) {
            if (!controlTimerNonTransactional(item, TimerCommand.PAUSE, new Date(), triggerType)) {
                if (privacySettingsManager.isCurrentOptionNone()){
                    // Nothing is reported when analytics is switched off.
                } else {
                    // Give Crashlytics extra details about this problem.
                    FirebaseCrashlytics.getInstance().recordException(
                            new IllegalStateException("Failed to pause timer." +
                                    " ZoneTrigger.Type=" + triggerType +
                                    " Item.remoteId=" + item.getRemoteId()));
                }
            }
        }
    }

    public boolean isEditable(Item item) {
        final AbaCliKAccount account = accountManager.getCurrentAccount();
        // For ABANINJA in/out and activity items only the closed flag decides. The status is not
        // consulted.
        if (account.getTypeEnum() == AbaCliKAccount.Type.ABANINJA &&
            (item.getTypeEnum() == Item.Type.IN_OUT || item.getTypeEnum() == Item.Type.ACTIVITY)) {
            return !item.getIsClosed();
        }
        return Item.Status.isEditable(item.getStatusEnum());
    }

    public ItemMutabilityInfo getItemMutabilityInfo(Item item) {
        // Returns null for a null or unsaved item, since the metadata lookups need an id.
        if (item == null || item.getId() == null) {
            return null;
        }
        ItemMutabilityInfo itemMutabilityInfo = new ItemMutabilityInfo();
        itemMutabilityInfo.locked = isLocked(item);
        itemMutabilityInfo.editable = isEditable(item);
        if (item.getId() != null && itemMutabilityInfo.editable) {
            itemMutabilityInfo.startDateEditable = determineMutability(item.getId(),
                Arrays.asList(ItemMetadata.Type.START_TIME_CREATED, ItemMetadata.Type.START_TIME_MODIFIED));
            itemMutabilityInfo.endDateEditable = determineMutability(item.getId(),
                Arrays.asList(ItemMetadata.Type.END_TIME_CREATED, ItemMetadata.Type.END_TIME_MODIFIED));
        } else {
            // A non-editable item never has editable dates, whatever its metadata says.
            itemMutabilityInfo.startDateEditable = itemMutabilityInfo.editable;
            itemMutabilityInfo.endDateEditable = itemMutabilityInfo.editable;
        }
        return itemMutabilityInfo;
    }

    /**
     * Returns true when no ITEM_METADATA row of the given types exists for the item with a source
     * outside MUTABLE_IN_ABACLIK. For example, one START_TIME_MODIFIED row from such a source
     * makes EXISTS 1 and the result false. An empty or null type list is rejected before any SQL
     * is built.
     */
    private boolean determineMutability(long itemId, List<ItemMetadata.Type> metadataTypes) {
        if (metadataTypes == null || metadataTypes.isEmpty()) {
            throw new IllegalArgumentException();
        }
        Database db = daoSession.getDatabase();
        try (Cursor cursor = db.rawQuery(
            new RawStatementBuilder()
                .append("SELECT EXISTS(")
                .append(" SELECT ")
                .append(" * ")
                .append(" FROM ")
                .appendName("ITEM_METADATA")
                .append(" WHERE ").appendName(ItemMetadataDao.Properties.ItemId.columnName).append(" = ?")
                .append(" AND ").appendName(ItemMetadataDao.Properties.Type.columnName).append(" IN ")
                .appendIntegerArray(
                    Iterables.transform(metadataTypes, new Function<ItemMetadata.Type, Integer>() {
                        @Override public Integer apply(ItemMetadata.Type t) {
                            return t.id;
                        }
                    })
                )
                .append(" AND ").appendName(ItemMetadataDao.Properties.Source.columnName)
                .append(" NOT IN ")
                .appendIntegerArray(
                    Iterables.transform(ItemMetadata.InOutSource.MUTABLE_IN_ABACLIK, new Function<ItemMetadata.InOutSource, Integer>() {
                        @Override public Integer apply(ItemMetadata.InOutSource t) {
                            return t.id;
                        }
                    })
                )
                .append(") AS IMMUTABLE")
                .toString(),
            new String[] { SQLiteUtils.toConstExpr(Long.valueOf(itemId)) })) {
            // SELECT EXISTS always yields exactly one row, so the result of moveToNext is not
            // checked.
            cursor.moveToNext();
            boolean result = cursor.getInt(0) == 0;
            return result;
        }
    }

    public boolean canHaveActiveTimer(Item item) {
        // Only CREATED items that are not deleted may run a timer.
        return !item.getDeleted() && item.getStatusEnum() == Item.Status.CREATED;
    }

    public void attach(Attachment attachment, Item item) {
        attachment.setItem(item);
        // A missing or blank remote id is generated before the first save, so the attachment
        // always carries one.
        if (StringUtils.isNullOrBlank(attachment.getRemoteId())) {
            attachment.setRemoteId(uuidGenerator.generate());
        }
        if (attachment.getId() == null) {
            daoSession.getAttachmentDao().insert(attachment);
            notifyItemChanged(item, 32);
        } else {
            daoSession.getAttachmentDao().update(attachment);
            notifyItemChanged(item, 33);
        }
    }

    public void attachAsync(Context context, Intent intent, Item item) {
        // A LinkedHashSet keeps arrival order and drops a URI that appears both as data and as
        // stream, so it is attached only once.
        Set<Uri> uris = new LinkedHashSet<>();
        if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Object extraStream = extras.get(Intent.EXTRA_STREAM);
            // A list of streams is taken as a whole, and a single stream as one URI. Any other
            // type is logged and skipped.
            if (extraStream instanceof List) {
                uris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            } else if (extraStream instanceof Uri) {
                uris.add((Uri) extraStream);
            } else if (extraStream != null) {
                AbaLog.Companion.e(TAG,"unsupported EXTRA_STREAM of type" + extraStream.getClass());
            }
        }
        for (Uri uri : uris) {
            attachAsync(context, intent, uri, item);
        }
    }

    public void attachAsync(Context context, Intent intent, Uri uri, Item item) {
        // URLs without a file name extension give an empty string here, so the MIME type from the
        // content resolver is tried next. If that also fails, ext is null and the file gets no
        // suffix.
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (ext.isEmpty()) {
            String mimeType = context.getContentResolver().getType(uri);
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        File file = newAttachmentFile(ext != null ? "." + ext : null);
        Intent serviceIntent = ItemFileService.createIntentWithItem(context, intent, uri, file, 10485760L, item);
        context.startService(serviceIntent);
    }

    /**
     * A null item gives an empty list. A null type or deleted leaves that column unfiltered, and a
     * null order leaves the result unsorted.
     */
    public List<Attachment> getAttachments(Item item, Order order, Attachment.Type type, Boolean deleted) {
        if (item == null) {
            return Collections.emptyList();
        }
        QueryBuilder<Attachment> queryBuilder = daoSession.getAttachmentDao().queryBuilder();
        queryBuilder.where(AttachmentDao.Properties.ItemId.eq(null));
        if (type != null) {
            queryBuilder.where(AttachmentDao.Properties.Type.eq(null));
        }
        if (deleted != null) {
            queryBuilder.where(AttachmentDao.Properties.Deleted.eq(null));
        }
        // Keeps only rows holding the highest Version of their DocumentId, e.g. versions 1, 2, 3
        // of one document return only version 3. The subquery ignores the type and deleted
        // filters. If the newest version is deleted and deleted=false is asked, the document
        // yields nothing rather than an older version. This condition binds no parameter, so the
        // indexes below stay unchanged.
        queryBuilder.where(new WhereCondition.StringCondition(
            "T." + AttachmentDao.Properties.Version.columnName + " = (" +
                "SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") " +
                "FROM ATTACHMENT A " +
                "WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = " +
                "T." + AttachmentDao.Properties.DocumentId.columnName +
            ")")
        );
        // AddedAt is the main key and Label breaks ties. Both use the same direction.
        if (order != null) {
            queryBuilder.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils.getOrderDeclaration(
                order, Order.DESC
            ));
            queryBuilder.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils.getOrderDeclaration(
                order, Order.DESC
            ));
        }
        Query<Attachment> query = queryBuilder.build();
        // Parameters are numbered in the order their conditions were added.
        int index = 0;
        query.setParameter(index++, SQLiteUtils.toSelectionArg(item.getId()));
        if (type != null) {
            query.setParameter(index++, SQLiteUtils.toSelectionArg(Integer.valueOf(type.id)));
        }
        if (deleted != null) {
            // This is the last parameter, so the index is not advanced.
            query.setParameter(index, SQLiteUtils.toSelectionArg(deleted));
        }
        return query.list();
    }

    /**
     * Result of getItemMutabilityInfo. The date flags are false whenever editable is false.
     */
    public class ItemMutabilityInfo {
        public boolean locked;
        public boolean editable;
        public boolean startDateEditable;
        public boolean endDateEditable;
    }
}
