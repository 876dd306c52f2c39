package ch.abacus.android.abaclik2.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import androidx.sqlite.db.SupportSQLiteDatabase;
import ch.abacus.android.abaclik2.activity.item.ItemValues;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.AttachmentDao;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TimeSpan;
import ch.abacus.android.abaclik2.data.TimeSpanDao;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.CurrencyUtils;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.persistence.Order;
import ch.abacus.android.persistence.SQLiteUtils;
import com.google.common.base.Optional;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Manages items: attachment lookups and creation, signatures, time span
 * statistics and item value formatting.
 */
public class ItemManager {

    // requires query parameter: items.id
    private final Query<TimeSpan> qTimeSpans;

    // requires query parameter(s): items.id
    private final Query<TimeSpan> qLatestTimeSpan;

    private final Query<TimeSpan> qGlobalActivityActiveTimeSpans;

    // requires query parameter(s): items.id
    private final Query<TimeSpan> qGlobalActivityActiveTimeSpansOtherThan;

    // requires query parameter(s): items.id
    private final Query<TimeSpan> qActiveTimeSpan;

    private final Context context;
    private final DaoSession daoSession;
    private final SupportSQLiteDatabase db;
    private final FileStore fileStore;

    // requires query parameter(s): items.id, attachments.id
    public Attachment getAttachment(Item item, Long attachmentId) {
        if (item == null) {
            return null;
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        // Conditions use eq(null) as placeholders that are filled by index after build().
        // Parameter indexes follow the order of where() calls, so the optional parameter 1 must be
        // added and set under the same condition.
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        if (attachmentId != null) {
            qb.where(AttachmentDao.Properties.Id.eq(null));  // parameter 1
        }
        // Only the row with the highest Version per DocumentId passes, so rows sharing a
        // DocumentId act as versions of one document and older versions are hidden.
        qb.where(new WhereCondition.StringCondition("T." + AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") FROM ATTACHMENT A WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." + AttachmentDao.Properties.DocumentId.columnName + ")"));
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        if (attachmentId != null) {
            query.setParameter(1, SQLiteUtils.toSelectionArg(attachmentId));
        }
        // Without an attachment id this matches every current document of the item, and greenDAO's
        // unique() throws when more than one row matches. It returns null when none match.
        return query.unique();
    }

    // requires query parameter(s): items.id, attachments.remote_id
    public Attachment getAttachmentByRemoteId(Item item, String remoteId) {
        if (item == null) {
            return null;
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        if (remoteId != null) {
            qb.where(AttachmentDao.Properties.RemoteId.eq(null));  // parameter 1
        }
        qb.where(new WhereCondition.StringCondition("T." + AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") FROM ATTACHMENT A WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." + AttachmentDao.Properties.DocumentId.columnName + ")"));
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        if (remoteId != null) {
            query.setParameter(1, SQLiteUtils.toSelectionArg(remoteId));
        }
        return query.unique();
    }

    // requires query parameter(s): items.id
    public List<Attachment> getAttachments(Item item, Order order, Boolean deleted) {
        if (item == null) {
            return Collections.emptyList();
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        if (deleted != null) {
            qb.where(AttachmentDao.Properties.Deleted.eq(null));  // parameter 1
        }
        qb.where(new WhereCondition.StringCondition("T." + AttachmentDao.Properties.Version.columnName + " = (SELECT MAX(A." + AttachmentDao.Properties.Version.columnName + ") FROM ATTACHMENT A WHERE A." + AttachmentDao.Properties.DocumentId.columnName + " = T." + AttachmentDao.Properties.DocumentId.columnName + ")"));
        if (order != null) {
            // Added date sorts first and the label breaks ties, both in the same direction.
            qb.orderCustom(AttachmentDao.Properties.AddedAt, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
            qb.orderCustom(AttachmentDao.Properties.Label, SQLiteUtils.getOrderDeclaration(order, Order.DESC));
        }
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        if (deleted != null) {
            query.setParameter(1, SQLiteUtils.toSelectionArg(deleted));
        }
        return query.list();
    }

    public File getAttachmentFile(Attachment a) {
        return fileStore.getAttachmentFile(a);
    }

    public String getAttachmentMimeType(Attachment a) {
        return MimeUtils.getMimeTypeFromUrl(getAttachmentFile(a).toURI().toString());
    }

    public File newAttachmentFile(String filename) {
        return fileStore.newAttachmentFile(filename);
    }

    public void delete(Attachment a) {
        daoSession.getAttachmentDao().delete(a);
    }

    /**
     * Durations are in milliseconds, the unit of the span start and end columns and
     * currentTimeMillis. All fields are -1 until readTimerStats fills them.
     */
    public static class TimerStats {
        public long committedTimeSpanCount;
        public long committedTimeSpanDuration;
        public long activeTimespanCount;
        public long activeTimespanDuration;
        public long totalTimespanCount;
        public long totalTimespanDuration;
    }

    /**
     * A null attachment yields null data.
     */
    public SignatureDetailsActivity.Data createSignatureData(Attachment a) {
        final SignatureDetailsActivity.Data data;
        if (a != null) {
            data = new SignatureDetailsActivity.Data();
            data.setId(a.getId());
            data.setTmpBitmapFile(fileStore.getAttachmentFile(a));
            data.setName(a.getLabel());
        } else {
            data = null;
        }
        return data;
    }

    // creates a new, not yet persisted signature attachment
    public Attachment createAttachment(SignatureDetailsActivity.Data data) {
        final Attachment a = new Attachment();
        // A fresh DocumentId starts a new version chain, so the attachment is never treated as a
        // newer version of an existing document.
        a.setDocumentId(UUID.randomUUID().toString());
        a.setAddedAt(new Date(System.currentTimeMillis()));
        final File f = data.getTmpBitmapFile();
        if (f != null) {
            a.setFile(f.getName());
            try {
                // The MIME type is derived from the file URL. The checked URL exception is
                // rethrown unchecked. Without a file, neither file name nor MIME type is set.
                a.setMimeType(MimeUtils.getMimeTypeFromUrl(f.toURI().toURL().toString()));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }
        }
        a.setTypeEnum(Attachment.Type.SIGNATURE);
        a.setLabel(data.getName());
        return a;
    }

    public Attachment createAttachment(Attachment.Type type, String label, File file) {
        final Attachment a = new Attachment();
        a.setDocumentId(UUID.randomUUID().toString());
        try {
            // Unlike the signature variant, the file is required here.
            a.setMimeType(MimeUtils.getMimeTypeFromUrl(file.toURI().toURL().toString()));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        a.setFile(file.getName());
        a.setType(type.id);
        a.setLabel(label);
        a.setAddedAt(new Date(System.currentTimeMillis()));
        return a;
    }

    public SignatureDetailsActivity.Data getSignatureData(Item item) {
        return createSignatureData(getSignatureAttachment(item));
    }

    // requires query parameter(s): items.id, attachments.type, attachments.deleted
    public Attachment getSignatureAttachment(Item item) {
        // Unsaved items have no attachments. When several signatures exist, the one with the
        // highest id is returned. This query has no version filter.
        if (item.getId() == null) {
            return null;
        }
        final QueryBuilder<Attachment> qb = daoSession.getAttachmentDao().queryBuilder();
        qb.where(AttachmentDao.Properties.ItemId.eq(null));  // parameter 0
        qb.where(AttachmentDao.Properties.Type.eq(null));  // parameter 1
        qb.where(AttachmentDao.Properties.Deleted.eq(null));  // parameter 2
        qb.orderCustom(AttachmentDao.Properties.Id, "DESC");
        final Query<Attachment> query = qb.build();
        query.setParameter(0, SQLiteUtils.toSelectionArg(item.getId()));
        query.setParameter(1, SQLiteUtils.toSelectionArg(Attachment.Type.SIGNATURE.id));
        query.setParameter(2, SQLiteUtils.toSelectionArg(false));
        final List<Attachment> attachments = query.list();
        return !attachments.isEmpty() ? attachments.get(0) : null;
    }

    public Attachment setSignature(Item item, SignatureDetailsActivity.Data data) {
        // Signatures can only be set on a persisted item.
        if (item.getId() == null) {
            throw new IllegalArgumentException();
        }
        // Removing the old signatures and attaching the new one run in one transaction, so a
        // failure leaves the previous signature in place. Null data only removes the existing
        // signatures and returns null.
        return daoSession.callInTxNoException(new Callable<Attachment>() {
            @Override
            public Attachment call() {
                List<Attachment> attachments = getAttachments(item, Order.DESC, Attachment.Type.SIGNATURE, false);
                purgeAttachments(attachments);
                Attachment attachment = null;
                if (data != null) {
                    attachment = createAttachment(data);
                    attach(attachment, item);
                }
                return attachment;
            }
        });
    }

    // may require queries that contain query parameter: items.id
    public Long getTotalTimeSpan(Item item, boolean includeActiveTimespans) {
        // Non-temporal units have no time total. A stored quantity takes precedence over the
        // recorded spans.
        if (!Unit.Type.forCode(item.getQuantityUnitCode()).temporal) {
            return null;
        }
        final Long quantity = item.getQuantity();
        if (quantity != null) {
            return quantity;
        }
        if (item.getId() == null) {
            return null;  // optimization: prevent queries that will yield no results anyway
        }
        final String tColId = TimeSpanDao.Properties.Id.columnName;
        final String tColEnd = TimeSpanDao.Properties.End.columnName;
        final String tColStart = TimeSpanDao.Properties.Start.columnName;
        final String tColItemId = TimeSpanDao.Properties.ItemId.columnName;
        final long now = System.currentTimeMillis();
        // The placeholders bind in text order: now, then the item id, then the include flag. A
        // running span (End null) counts up to now. For spans 1000–4000 and 5000–open with now
        // 9000, the total is 3000 + 4000 = 7000 with active spans and 3000 without.
        Cursor cursor = db.query("SELECT COUNT(t." + tColId + ") AS count, SUM(IFNULL(t." + tColEnd + "," + "?" + ") - t." + tColStart + ") AS total_duration"
                + " FROM TIME_SPAN t"
                + " WHERE t." + tColItemId + " = " + "?"  // parameter 1
                + " AND t." + tColStart + " IS NOT NULL"
                + " AND (t." + tColEnd + " IS NOT NULL OR " + "?" + ")", new String[]{  // parameter 0 and 2
                SQLiteUtils.toSelectionArg(now),
                SQLiteUtils.toSelectionArg(item.getId()),
                SQLiteUtils.toSelectionArg(includeActiveTimespans)
        });
        try {
            // SUM over no rows is NULL, so the count is checked first. With no matching spans the
            // result is null, not 0.
            if (cursor.moveToNext() && cursor.getLong(0) > 0) {
                return cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // may contain queries; query parameter: items.id
    public void readTimerStats(Item item, TimerStats timerStats) {
        // -1 marks the stats as not computed. They stay -1 for a null item, a non-temporal unit, a
        // fixed quantity or an unsaved item.
        timerStats.committedTimeSpanCount = -1;
        timerStats.committedTimeSpanDuration = -1;
        timerStats.activeTimespanCount = -1;
        timerStats.activeTimespanDuration = -1;
        timerStats.totalTimespanCount = -1;
        timerStats.totalTimespanDuration = -1;
        if (item == null) {
            return;
        }
        final Unit.Type type = Unit.Type.forCode(item.getQuantityUnitCode());
        if (type == null || !type.temporal || item.getQuantity() != null) {
            return;
        }
        if (item.getId() == null) {
            return;
        }
        final String tColEnd = TimeSpanDao.Properties.End.columnName;
        final String tColStart = TimeSpanDao.Properties.Start.columnName;
        final String tColId = TimeSpanDao.Properties.Id.columnName;
        final String tColItemId = TimeSpanDao.Properties.ItemId.columnName;
        final String millis = SQLiteUtils.toSelectionArg(System.currentTimeMillis());
        // The same timestamp is bound to both duration placeholders, so the active and total
        // durations agree. The item id is the third placeholder. Spans without a start are
        // ignored.
        final Cursor cursor = db.query("SELECT SUM(CASE WHEN t." + tColEnd + " IS NOT NULL THEN 1 ELSE 0 END) AS committedTimeSpanCount,"
                + " SUM(CASE WHEN t." + tColEnd + " IS NOT NULL THEN t." + tColEnd + " - t." + tColStart + " ELSE 0 END) AS committedTimeSpanDuration,"
                + " SUM(CASE WHEN t." + tColEnd + " IS NULL THEN 1 ELSE 0 END) AS activeTimeSpanCount,"
                + " SUM(CASE WHEN t." + tColEnd + " IS NULL THEN " + "?" + " - t." + tColStart + " ELSE 0 END) AS activeTimespanDuration," // first parameter
                + " COUNT(t." + tColId + ") AS totalTimeSpanCount,"
                + " SUM(IFNULL(t." + tColEnd + "," + "?" + ") - t." + tColStart + ") AS totalTimespanDuration" // second parameter
                + " FROM TIME_SPAN t"
                + " WHERE t." + tColItemId + " = " + "?"  // third parameter
                + " AND t." + tColStart + " IS NOT NULL", new String[]{
                millis,
                millis,
                SQLiteUtils.toSelectionArg(item.getId())
        });
        try {
            // An aggregate query without GROUP BY yields exactly one row, so a missing row is
            // treated as an illegal state.
            if (!cursor.moveToNext()) {
                throw new IllegalStateException();
            }
            timerStats.committedTimeSpanCount = cursor.getLong(0);
            timerStats.committedTimeSpanDuration = cursor.getLong(1);
            timerStats.activeTimespanCount = cursor.getLong(2);
            timerStats.activeTimespanDuration = cursor.getLong(3);
            timerStats.totalTimespanCount = cursor.getLong(4);
            timerStats.totalTimespanDuration = cursor.getLong(5);
        } finally {
            cursor.close();
        }
    }

    // requires query parameter: items.id
    public void readItemValues(ItemValues values, Item item) {
        // The values are reset so a previous item's strings do not remain when a branch sets
        // nothing.
        values.quantityStr = null;
        values.unitStr = null;
        values.rangeStr = null;

        // load timer stats in any case
        readTimerStats(item, values.timerStats);

        if (item != null) {
            values.currencyFormatter.setCurrency(Convert.currencyFromCode(item.getCurrency()));
            if (!item.getFlat()) {
                final Unit unit = getCurrentUnit(item);
                Long rawQuantity = item.getQuantity();
                Converter convQuantity = getUnitConverter(unit);
                switch (item.getTypeEnum()) {
                    case ACTIVITY: {
                        if (unit != null) {
                            values.unitStr = unit.getLabel();
                            if (unit.isTemporal()) {
                                readTimerStats(item, values.timerStats);
                                if (rawQuantity == null && values.timerStats.totalTimespanCount > 0) {
                                    // A running span makes the value change every second, so it is
                                    // shown as HH:MM:SS.
                                    if (values.timerStats.activeTimespanDuration > 0) {
                                        convQuantity = Convert.DURATION_CONVERTER_HH_MM_SS;
                                    }
                                    rawQuantity = values.timerStats.totalTimespanDuration;
                                }
                            }
                            // A missing quantity is shown as 0.
                            values.quantityStr = (CharSequence) convQuantity.convertBack(rawQuantity != null ? rawQuantity : 0, null);
                        }
                        break;
                    }

                    case IN_OUT: {
                        if (item.getQuantity() != null) {
                            // For IN_OUT the quantity is a duration in milliseconds added to the
                            // item date. For example, 08:00 plus 9,000,000 ms gives an end time of
                            // 10:30.
                            final Date end = new Date(item.getDate().getTime() + item.getQuantity());
                            final java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
                            values.rangeStr = timeFormat.format(end);
                        }
                        final AtomicBoolean active = new AtomicBoolean(false);
                        rawQuantity = getRawQuantity(item, active);
                        boolean converterChanged = active.get();
                        // With neither a stored quantity nor spans, the time elapsed since the
                        // item date is shown. Nothing is shown if the date lies in the future.
                        if (rawQuantity == null) {
                            final Date start = item.getDate();
                            final Date now = new Date();
                            if (start.getTime() <= now.getTime()) {
                                rawQuantity = now.getTime() - start.getTime();
                                converterChanged = true;
                            }
                        }
                        if (converterChanged) {
                            convQuantity = Convert.DURATION_CONVERTER_HH_MM_SS;
                        }
                        // Negative durations are never shown.
                        if (rawQuantity != null && rawQuantity >= 0) {
                            values.unitStr = unit.getLabel();
                            values.quantityStr = (CharSequence) convQuantity.convertBack(rawQuantity, null);
                        }
                        break;
                    }

                    case TRIP_EXPENSE:
                    case EXPENSE: {
                        // Expenses without a unit, or with a currency unit, show the amount in the
                        // item currency.
                        if (unit == null || unit.getType() == Unit.Type.CURRENCY) {
                            values.unitStr = item.getCurrency();
                            values.quantityStr = values.currencyFormatter.convertBack(item.getAmount(), null);
                        } else {
                            values.unitStr = unit.getLabel();
                            values.quantityStr = (CharSequence) convQuantity.convertBack(rawQuantity != null ? rawQuantity : 0, null);
                        }
                        break;
                    }
                }
            }

        } else {
            // Without an item, the currency of the default locale is used.
            values.currencyFormatter.setCurrency(CurrencyUtils.getCurrencyInstance(Locale.getDefault()));
        }
    }

    // requires query parameter: items.id (via readTimerStats)
    public Long getRawQuantity(Item item, AtomicBoolean wasDurationSpanningTimeChangeExclusive) {
        Long rawQuantity = item.getQuantity();
        // The flag is cleared first, so it is false whenever the stored quantity is used or no
        // spans exist.
        if (wasDurationSpanningTimeChangeExclusive != null) {
            wasDurationSpanningTimeChangeExclusive.set(false);
        }
        if (rawQuantity == null && getCurrentUnit(item).isTemporal()) {
            final TimerStats timerStats = new TimerStats();
            readTimerStats(item, timerStats);
            if (timerStats.totalTimespanCount > 0) {
                rawQuantity = timerStats.totalTimespanDuration;
                // flag is set when a time span is still running
                if (wasDurationSpanningTimeChangeExclusive != null) {
                    // The flag is true only while a running span has a positive duration.
                    wasDurationSpanningTimeChangeExclusive.set(timerStats.activeTimespanDuration > 0);
                }
            }
        }
        return rawQuantity;
    }

    public List<TimeSpan> getActiveTimeSpans() {
        // greenDAO queries are bound to the thread that created them. forCurrentThread() gives an
        // instance that is usable on the calling thread.
        return qGlobalActivityActiveTimeSpans.forCurrentThread().list();
    }

    public List<TimeSpan> getActiveTimeSpansOtherThan(Item item) {
        // An unsaved item has no spans to exclude, so all active spans are returned.
        if (item.getId() == null) {
            return getActiveTimeSpans();
        }
        final Query<TimeSpan> query = qGlobalActivityActiveTimeSpansOtherThan.forCurrentThread();
        query.setParameter(0, item.getId());
        return query.list();
    }

    public Optional<TimeSpan> getActiveTimeSpan(Item item) {
        TimeSpan entity = null;
        if (item.getId() != null) {
            final Query<TimeSpan> query = qActiveTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
            entity = query.unique();
        }
        // The result is absent for an unsaved item or when no active span exists.
        return Optional.fromNullable(entity);
    }

    /**
     * Fetches the latest time span of the item.
     * Note: the latest time span is not necessarily active.
     * <p/>
     * Is different from getActiveTimeSpan if multiple timespans exist, some of which are active and some are inactive.
     */
    public Optional<TimeSpan> getLatestTimeSpan(Item item) {
        TimeSpan entity = null;
        if (item.getId() != null) {
            final Query<TimeSpan> query = qLatestTimeSpan.forCurrentThread();
            query.setParameter(0, item.getId());
            entity = query.unique();
        }
        return Optional.fromNullable(entity);
    }

    // requires query parameter: timespans.item_id
    public List<TimeSpan> getTimeSpans(Item item) {
        return getTimeSpansByItemId(item.getId());
    }

    public List<TimeSpan> getTimeSpansByItemId(Long id) {
        // A new list is always returned. It is empty for a null id.
        List<TimeSpan> timeSpans = new ArrayList<>();
        if (id != null) {
            final Query<TimeSpan> query = qTimeSpans.forCurrentThread();
            query.setParameter(0, id);
            timeSpans.addAll(query.list());
        }
        return timeSpans;
    }


}
