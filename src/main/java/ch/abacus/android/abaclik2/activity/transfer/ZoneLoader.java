/*
 * Finds or requires the stored Zone matching a probe zone. A greenDAO query narrows candidates by
 * the deleted flag and the number. ZoneMatcher then checks account and remote id on each
 * candidate. Zero matches give null, or a missing-zone Warning from requireZone. Two or more
 * matches always raise an ambiguous-zone Warning.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import static org.koin.java.KoinJavaComponent.get;

public class ZoneLoader {
    public DaoSession daoSession = get(DaoSession.class);
    ZoneMapper zoneMapper = get(ZoneMapper.class);
    ZoneMatcher zoneMatcher = get(ZoneMatcher.class);

    public Zone findZone(Zone zone) {
        QueryBuilder<Zone> qb = daoSession.getZoneDao().queryBuilder();
        // Both where clauses are combined with AND, so only rows with the same deleted flag and
        // the same number reach the matcher.
        qb.where(ZoneDao.Properties.Deleted.eq(zone.getDeleted()));
        qb.where(ZoneDao.Properties.Number.eq(zone.getNumber()));
        Query<Zone> query = qb.build();

        List<Zone> matches = new ArrayList<>();
        for (Zone z : query.list()) {
            if (zoneMatcher.match(z, zone)) {
                matches.add(z);
            }
        }

        // For example, two rows with the same number and account but no way to tell them apart by
        // remote id stop the lookup here.
        if (matches.size() > 1) {
            throw warnAmbiguous(zone, String.format("Found %d candidates for %s", matches.size(), zoneMapper.describe(zone)));
        }

        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * Used when a link must resolve, for example mapping with create true. An ambiguity raised by
     * findZone propagates unchanged.
     */
    public Zone requireZone(Zone zone) {
        Zone match = findZone(zone);
        if (match == null) {
            throw warnMissing(zone, "Missing " + zoneMapper.describe(zone));
        }

        return match;
    }

    /**
     * Both helpers return the Warning for the caller to throw, and pass the zone number as the
     * string resource argument.
     */
    private Warning warnAmbiguous(Zone zone, String message) {
        return new Warning(message, R.string.warning_message_ambiguous_zone, zone.getNumber());
    }

    private Warning warnMissing(Zone zone, String message) {
        return new Warning(message, R.string.warning_message_missing_zone, zone.getNumber());
    }
}
