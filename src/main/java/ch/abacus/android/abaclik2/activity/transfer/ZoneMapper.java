/*
 * Maps imported zone DTOs to Zone entities. A shared link step copies the identifying fields:
 * account, deleted flag, number and remote id. map adds the descriptive fields on top of that
 * step. mapLink stops after it, producing the probe that ZoneLoader matches against stored zones.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.ZoneDto;
import ch.abacus.android.abaclik2.activity.transfer.DataImport.ZoneLinkDto;
import ch.abacus.android.abaclik2.data.Zone;

import static org.koin.java.KoinJavaComponent.get;

public class ZoneMapper {
    AccountLoader accountLoader = get(AccountLoader.class);
    AccountMapper accountMapper = get(AccountMapper.class);

    public String describe(ZoneDto zoneDto) {
        return String.format("zone '%s' (%s)", zoneDto.name, zoneDto.number);
    }

    public Object describe(Zone zone) {
        return String.format("zone '%s' (%s)", zone.getName(), zone.getNumber());
    }

    /**
     * The account is optional, but when present it is resolved with requireAccount, so a missing
     * account stops both map and mapLink.
     */
    private void link(ZoneLinkDto zoneLinkDto, Zone zone) {
        if (zoneLinkDto.account != null) {
            zone.setAccount(accountLoader.requireAccount(accountMapper.mapLink(zoneLinkDto.account)));
        }
        zone.setDeleted(zoneLinkDto.deleted);
        zone.setNumber(zoneLinkDto.number);
        zone.setRemoteId(zoneLinkDto.remoteId);
    }

    public Zone map(ZoneDto zoneDto) {
        Zone zone = new Zone();
        link(zoneDto, zone);
        zone.setComment(zoneDto.comment);
        zone.setEnabled(zoneDto.enabled);
        zone.setEnabledLocally(zoneDto.enabledLocally);
        zone.setMaxDuration(zoneDto.maxDuration);
        zone.setMinDuration(zoneDto.minDuration);
        zone.setName(zoneDto.name);
        zone.setOrdinal(zoneDto.ordinal);
        return zone;
    }

    /**
     * The resulting zone carries only the fields ZoneLoader queries and matches on, so name and
     * the other descriptive fields stay unset.
     */
    public Zone mapLink(ZoneLinkDto zoneLinkDto) {
        Zone zone = new Zone();
        link(zoneLinkDto, zone);
        return zone;
    }
}
