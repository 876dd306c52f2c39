/*
 * Stores zone triggers through a greenDAO session and turns fired triggers into presence items
 * through ItemManager. Saves and deletes run in transactions. Deletes are soft: the row stays and
 * its deleted flag is set, and every finder excludes flagged rows. Most collection finders also
 * pass results through filter, which drops triggers whose zone is missing or deleted. "Inside a
 * zone" means ItemManager reports a started presence item for that zone. Entry starts such an
 * item, while exit stops every one and then drops or caps each by the zone's duration limits.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.ZoneTriggerDao;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.helpers.ZoneHelper;

import com.google.common.base.Objects;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.koin.java.KoinJavaComponent;

public class ZoneTriggerManager {

    private static final String TAG = ZoneTriggerManager.class.getName();

    public DaoSession daoSession;

    public ItemManager itemManager;

    /**
     * Package-private, so only code in this package can replace it; like the other two fields it
     * is set once in the constructor.
     */
    AbaClikNotificationManager notificationManager;

    public ZoneTriggerManager(Context context)
    {
        // All three collaborators come from the Koin container, so they must be registered there
        // before this manager is constructed.
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
        this.itemManager = KoinJavaComponent.get(ItemManager.class);
        this.notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
    }

    public void zoneSaved(Zone zone)
    {
        zoneStatusChanged(zone);
    }

    /**
     * Re-applies each trigger's stored activation flag; both branches only write a debug log line.
     */
    public void zoneStatusChanged(Zone zone)
    {
        Iterator<ZoneTrigger> iterator = zone.getTriggers().iterator();
        while (iterator.hasNext()) {
            ZoneTrigger trigger = iterator.next();
            if (!trigger.isActivated()) {
                deactivateZoneTrigger(trigger);
            } else {
                activateZoneTrigger(trigger);
            }
        }
    }

    /**
     * The query does not exclude already-deleted rows, so those are passed to delete again. Each
     * delete also logs deactivation and may cancel the geofence notification.
     */
    public void zoneDeleted(long zoneId)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(ZoneTriggerDao.Properties.ZoneId.eq(zoneId));
        Iterator<ZoneTrigger> iterator = qb.list().iterator();
        while (iterator.hasNext()) {
            delete(iterator.next());
        }
    }

    public void save(final ZoneTrigger trigger)
    {
        // A null id means the trigger has never been stored, so there is no stored name to compare
        // against; getId() is unboxed here, which is why the null check comes first.
        if (trigger.getId() != null) {
            ZoneTrigger dbTrigger = findByZoneTriggerId(trigger.getId());
            // A renamed trigger is deactivated under its stored name before the row is written; the
            // final state is applied after the transaction.
            if (dbTrigger != null && !Objects.equal(trigger.getName(), dbTrigger.getName())) {
                deactivateZoneTrigger(dbTrigger);
            }
        }
        daoSession.runInTx(() -> {
            // Loading inside the transaction keeps the existence check and the write together.
            // greenDAO returns null for a null key, so a new trigger is inserted. The load does
            // not filter on the deleted flag, so a soft-deleted row is updated rather than
            // duplicated.
            ZoneTrigger existingTrigger = daoSession.getZoneTriggerDao().load(trigger.getId());
            if (existingTrigger != null) {
                daoSession.getZoneTriggerDao().update(trigger);
            } else {
                daoSession.getZoneTriggerDao().insert(trigger);
            }
        });
        // The activation state is applied only after the row is written, using the caller's object
        // rather than the stored one.
        if (trigger.isActivated()) {
            activateZoneTrigger(trigger);
        } else {
            deactivateZoneTrigger(trigger);
        }
    }

    public void delete(final ZoneTrigger trigger)
    {
        // Unregistering runs before the row is flagged, and the inside check it makes depends only
        // on started presence items.
        unregisterZoneTrigger(trigger);
        daoSession.runInTx(() -> {
            // The row is reloaded so that only the deleted flag changes; unsaved edits on the
            // passed object are not written.
            ZoneTrigger zoneTrigger = daoSession.getZoneTriggerDao().load(trigger.getId());
            zoneTrigger.setDeleted(true);
            daoSession.getZoneTriggerDao().update(zoneTrigger);
        });
    }

    public void unregisterZoneTrigger(ZoneTrigger trigger)
    {
        deactivateZoneTrigger(trigger);
        // The geofence notification is cancelled only while a started presence item exists for the
        // trigger's zone.
        if (isInsideZone(trigger)) {
            notificationManager.cancelGeofenceNotification();
        }
    }

    private void activateZoneTrigger(final ZoneTrigger trigger)
    {
        // The zone may be absent, in which case the log shows "null" for its name.
        String zoneName = (trigger.getZone() != null) ? trigger.getZone().getName() : null;
        String triggerName = trigger.getName();
        AbaLog.Companion.d(TAG, "activating ZoneTrigger: " + zoneName + "/" + triggerName);
    }

    private void deactivateZoneTrigger(final ZoneTrigger trigger)
    {
        String zoneName = (trigger.getZone() != null) ? trigger.getZone().getName() : null;
        String triggerName = trigger.getName();
        AbaLog.Companion.d(TAG, "deactivating ZoneTrigger: " + zoneName + "/" + triggerName);
    }

    public Collection<ZoneTrigger> findByBarcodeId(String barcodeId)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(
                ZoneTriggerDao.Properties.BarcodeId.eq(barcodeId),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id)
        );
        // filter guarantees getZone() is non-null inside the loop below.
        Collection<ZoneTrigger> barcodeTriggers = filter(qb.list());
        for (ZoneTrigger barcodeTrigger : barcodeTriggers)
        {
            // Missing limits get defaults on the loaded zone objects: 60000 ms is one minute and
            // 1439 × 60000 = 86,340,000 ms is 23 h 59 min. Nothing here writes them back to the
            // database.
            if (barcodeTrigger.getZone().getMinDuration() == null)
            {
                barcodeTrigger.getZone().setMinDuration(60000L);
            }
            if (barcodeTrigger.getZone().getMaxDuration() == null)
            {
                barcodeTrigger.getZone().setMaxDuration(1439 * 60000L);
            }
        }
        // The returned collection comes from a second run of the same query, not from the list the
        // loop above changed.
        return filter(qb.list());
    }

    public Collection<ZoneTrigger> findByBarcodeIdAndAction(String barcodeId, int action)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(
                ZoneTriggerDao.Properties.BarcodeId.eq(barcodeId),
                ZoneTriggerDao.Properties.Action.eq(action),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id)
        );
        return filter(qb.list());
    }

    public Collection<ZoneTrigger> findExistingBarcodeZoneTriggers(ZoneTrigger newZoneTrigger)
    {
        QueryBuilder<ZoneTrigger> qb1 = daoSession.getZoneTriggerDao().queryBuilder();
        // First set: barcode triggers with the same barcode that belong to a different, non-null
        // zone.
        qb1.where(
                ZoneTriggerDao.Properties.ZoneId.isNotNull(),
                ZoneTriggerDao.Properties.ZoneId.notEq(newZoneTrigger.getZoneId()),
                ZoneTriggerDao.Properties.BarcodeId.eq(newZoneTrigger.getBarcodeId()),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id)
        );
        Collection<ZoneTrigger> otherZoneTriggers = filter(qb1.list());

        QueryBuilder<ZoneTrigger> qb2 = daoSession.getZoneTriggerDao().queryBuilder();
        // Second set: barcode triggers in the same zone with the same barcode and the same action.
        qb2.where(
                ZoneTriggerDao.Properties.ZoneId.eq(newZoneTrigger.getZoneId()),
                ZoneTriggerDao.Properties.BarcodeId.eq(newZoneTrigger.getBarcodeId()),
                ZoneTriggerDao.Properties.Action.eq(newZoneTrigger.getAction()),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id)
        );
        Collection<ZoneTrigger> scanLimitTriggers = filter(qb2.list());

        // Triggers from other zones come first, followed by those from the same zone.
        return filter(Lists.newArrayList(Iterables.concat(otherZoneTriggers, scanLimitTriggers)));
    }

    public Collection<ZoneTrigger> findByNfcId(String nfcId)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(
                ZoneTriggerDao.Properties.NfcId.eq(nfcId),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.NFC.id)
        );
        return filter(qb.list());
    }

    public ZoneTrigger findByName(String value)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        // The raw SQLite condition compares names with COLLATE NOCASE, so "Office" matches a
        // stored "office". Only ASCII letters fold. unique() returns null when nothing matches and
        // throws when more than one row matches.
        qb.where(
            new WhereCondition.StringCondition(
                    ZoneTriggerDao.Properties.Name.columnName + " = ? COLLATE NOCASE",
                    value
            ),
            ZoneTriggerDao.Properties.Deleted.eq(false)
        );
        return qb.unique();
    }

    public Collection<ZoneTrigger> findAllBarcode()
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.BARCODE.id)
        );
        return filter(qb.list());
    }

    public Collection<ZoneTrigger> findAllGeofences()
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Type.eq(ZoneTrigger.Type.GEOFENCE.id)
        );
        return filter(qb.list());
    }

    /**
     * Returns null when the id is absent or its row is soft-deleted.
     */
    public ZoneTrigger findByZoneTriggerId(long zoneTriggerId)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        qb.where(
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.Id.eq(zoneTriggerId)
        );
        qb.orderAsc(ZoneTriggerDao.Properties.Name);
        return qb.unique();
    }

    public List<ZoneTrigger> findByZoneAndAction(long zoneId, int action)
    {
        QueryBuilder<ZoneTrigger> qb = daoSession.getZoneTriggerDao().queryBuilder();
        // Auto-configured triggers are excluded. The zone's own deleted flag is not checked
        // because this query skips filter.
        qb.where(
                ZoneTriggerDao.Properties.Action.eq(action),
                ZoneTriggerDao.Properties.AutoConfigured.eq(false),
                ZoneTriggerDao.Properties.Deleted.eq(false),
                ZoneTriggerDao.Properties.ZoneId.eq(zoneId)
        );
        qb.orderAsc(ZoneTriggerDao.Properties.Name);
        return qb.list();
    }

    /**
     * zoneId is unboxed to long, so it must not be null; the same holds for getExitTriggerCount.
     */
    public int getEntryTriggerCount(Long zoneId)
    {
        List<ZoneTrigger> entryTriggers = findByZoneAndAction(zoneId, ZoneTrigger.Action.ENTRY.id);
        return entryTriggers.size();
    }

    public int getExitTriggerCount(Long zoneId)
    {
        List<ZoneTrigger> exitTriggers = findByZoneAndAction(zoneId, ZoneTrigger.Action.EXIT.id);
        return exitTriggers.size();
    }

    public boolean isInsideZone(ZoneTrigger trigger)
    {
        Long zoneId = trigger.getZoneId();
        // The zone is taken as entered when at least one started presence item exists for it.
        List<Item> items = itemManager.getStartedPresenceItems(zoneId);
        return !items.isEmpty();
    }

    public void handle(Collection<ZoneTrigger> triggers)
    {
        for (ZoneTrigger trigger : triggers)
        {
            // Entry actions need the trigger to be activated, but exit actions run regardless of
            // the flag. Any other action value does nothing.
            switch (trigger.getActionEnum())
            {
                case ENTRY:
                    if (trigger.isActivated())
                    {
                        handleEntry(trigger);
                    }
                    else
                    {
                        AbaLog.Companion.w(TAG, "ignore entry action of inactive trigger: " + trigger.getName());
                    }
                    break;
                case EXIT:
                    handleExit(trigger);
                    break;
            }
        }
    }

    public void handleBarcodeZoneTriggers(String barcodeId)
    {
        Collection<ZoneTrigger> barcodeTriggers = findByBarcodeId(barcodeId);
        // With zero or one trigger they are handled directly. With two or more, the first
        // trigger's zone decides the direction. For example, if a barcode has an entry and an exit
        // trigger and a presence item is running, only the exit triggers run.
        if (barcodeTriggers.size() < 2)
        {
            handle(barcodeTriggers);
        }
        else
        {
            ZoneTrigger trigger = Iterables.get(barcodeTriggers, 0);
            ZoneTrigger.Action action = isInsideZone(trigger) ? ZoneTrigger.Action.EXIT : ZoneTrigger.Action.ENTRY;
            handle(findByBarcodeIdAndAction(barcodeId, action.id));
        }
    }

    public void handle(ZoneTrigger trigger, ZoneTrigger.Action action)
    {
        // Unlike the collection version, this runs entry even for a deactivated trigger.
        switch (action)
        {
            case ENTRY:
                handleEntry(trigger);
                break;
            case EXIT:
                handleExit(trigger);
                break;
        }
    }

    public void handleAndNotify(Context context, long zoneTriggerId, ZoneTrigger.Action action)
    {
        // Nothing happens, not even a notification, when the id is unknown or soft-deleted;
        // otherwise the notification is shown before the action is handled.
        ZoneTrigger trigger = findByZoneTriggerId(zoneTriggerId);
        if (trigger != null)
        {
            switch (action)
            {
                case ENTRY:
                    notificationManager.showZoneEnterNotification(context, trigger);
                    break;
                case EXIT:
                    notificationManager.showZoneExitNotification(context, trigger);
                    break;
            }
            handle(trigger, action);
        }
    }

    private Collection<ZoneTrigger> filter(List<ZoneTrigger> triggers)
    {
        // Guava returns a live filtered view over the list rather than a copy, so the predicate is
        // evaluated each time the result is iterated.
        return Collections2.filter(triggers, trigger -> (
                trigger.getZone() != null && !trigger.getZone().getDeleted()
        ));
    }

    /**
     * Creates and starts a presence item for the trigger's zone unless already inside it.
     */
    private void handleEntry(ZoneTrigger trigger)
    {
        if (!isInsideZone(trigger))
        {
            // The entry trigger type is set before insert so that it is part of the stored row,
            // and the item is stored before it is started.
            Item item = itemManager.createPresenceItem(trigger.getZone());
            item.setEntryTrigger(trigger.getType());
            itemManager.insert(item);
            itemManager.startPresenceItem(item, trigger.getTypeEnum(), new Date());
        }
        else
        {
            AbaLog.Companion.d(TAG, String.format("Already in zone - Zone trigger %s triggered an entry state.", trigger.getName()));
        }
    }

    /**
     * Finds and stops presence items of the trigger's zone.
     */
    private void handleExit(ZoneTrigger trigger)
    {
        List<Item> items = itemManager.getStartedPresenceItems(trigger.getZoneId());
        if (!items.isEmpty())
        {
            // Each item is stopped and updated first. Its quantity is then read as the duration in
            // milliseconds and compared with the zone limits from ZoneHelper, where a null limit
            // means no check.
            for (Item item : items)
            {
                itemManager.stopPresenceItem(item, trigger.getTypeEnum(), new Date());
                item.setExitTrigger(trigger.getType());
                itemManager.update(item);
                Long duration = item.getQuantity();
                Zone zone = trigger.getZone();
                Long zoneMinDurationMilliseconds = ZoneHelper.Companion.getMinDuration(zone.getMinDuration());
                Long zoneMaxDurationMilliseconds = ZoneHelper.Companion.getMaxDuration(zone.getMaxDuration());
                // With a 60000 ms minimum, a 45000 ms stay is deleted. With an 86,340,000 ms
                // maximum, a 90,000,000 ms stay is cut to 86,340,000 and saved again.
                if (zoneMinDurationMilliseconds != null && duration < zoneMinDurationMilliseconds)
                {
                    itemManager.delete(item);
                }
                else if (zoneMaxDurationMilliseconds != null && duration > zoneMaxDurationMilliseconds)
                {
                    item.setQuantity(zoneMaxDurationMilliseconds);
                    itemManager.update(item);
                }
            }
        }
        else
        {
            AbaLog.Companion.d(TAG, String.format("Already out of zone - Zone trigger %s triggered an exit state.", trigger.getName()));
        }
    }

}
