/*
 * Stores zones through the greenDAO session and then tells the ZoneTriggerManager, so the triggers
 * registered for a zone follow its stored state. Saving, enabling or disabling and deleting each
 * write the zone row first and then notify the trigger manager. Deleting only flags the row, and
 * the name and number lookups skip flagged rows. purgeAccountData instead removes an account's
 * zone and trigger rows for good, in one transaction, and unregisters each trigger before its row
 * is deleted.
 */
package ch.abacus.android.abaclik2.manager;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;
import ch.abacus.android.abaclik2.data.ZoneTrigger;
import ch.abacus.android.abaclik2.data.ZoneTriggerDao;

import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Zones (places whose entry and exit start or stop presence items) in the local database.
 */
public class ZoneManager {

    public DaoSession daoSession;

    public ZoneManager() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    /**
     * Koin is asked for the manager on every call rather than once in a field, so each
     * notification goes to the instance Koin holds at that moment.
     */
    private ZoneTriggerManager zoneTriggerManager() {
        return KoinJavaComponent.get(ZoneTriggerManager.class);
    }

    public void save(Zone zone) {
        // insertOrReplace writes a new zone or overwrites the row with the same key.
        daoSession.getZoneDao().insertOrReplace(zone);
        // Drops the zone's cached trigger list, the greenDAO to-many reset, so zoneSaved loads the
        // triggers again rather than reading a stale list.
        zone.resetTriggers();
        zoneTriggerManager().zoneSaved(zone);
    }

    /** Enables or disables the zone on this device. */
    public void setStatus(Zone zone, boolean enabled) {
        zone.setEnabledLocally(enabled);
        daoSession.getZoneDao().update(zone);
        zoneTriggerManager().zoneStatusChanged(zone);
    }

    /** Marks the zone and its triggers deleted. */
    public void delete(Zone zone) {
        zone.setDeleted(true);
        // The row stays in the table; the Deleted flag is what the lookups below filter on.
        daoSession.getZoneDao().update(zone);
        zoneTriggerManager().zoneDeleted(zone.getId());
    }

    public List<Zone> loadByName(AbaCliKAccount account, String name) {
        // Exact name match within the account, leaving out flagged zones; a repeated name gives
        // several rows and no match gives an empty list.
        return daoSession.getZoneDao().queryBuilder()
                .where(ZoneDao.Properties.AccountId.eq(account.getId()), ZoneDao.Properties.Name.eq(name),
                        ZoneDao.Properties.Deleted.eq(false))
                .list();
    }

    public List<Zone> loadByNumber(AbaCliKAccount account, String number) {
        return daoSession.getZoneDao().queryBuilder()
                .where(ZoneDao.Properties.AccountId.eq(account.getId()), ZoneDao.Properties.Number.eq(number),
                        ZoneDao.Properties.Deleted.eq(false))
                .list();
    }

    /** Removes the account's zones and their triggers. */
    public void purgeAccountData(final AbaCliKAccount account) {
        // Running the queries and deletions in one transaction means that if any step throws, no
        // zone or trigger row is removed.
        daoSession.runInTx(() -> {
            final List<Zone> zones = daoSession.getZoneDao().queryBuilder()
                    .where(ZoneDao.Properties.AccountId.eq(account.getId())).list();
            for (Zone zone : zones) {
                final List<ZoneTrigger> triggers = daoSession.getZoneTriggerDao().queryBuilder()
                        .where(ZoneTriggerDao.Properties.ZoneId.eq(zone.getId())).list();
                for (ZoneTrigger trigger : triggers) {
                    // Each trigger is unregistered before its row is deleted.
                    zoneTriggerManager().unregisterZoneTrigger(trigger);
                }
                daoSession.getZoneTriggerDao().deleteInTx(triggers);
            }
            // Zone rows are deleted only after the trigger rows of every zone are gone.
            daoSession.getZoneDao().deleteInTx(zones);
        });
    }
}
