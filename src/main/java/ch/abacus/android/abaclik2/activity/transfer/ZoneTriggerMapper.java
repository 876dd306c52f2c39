/*
 * Copies an imported zone trigger DTO field by field into a new ZoneTrigger, with no database
 * lookups or linked entities. It also gives a short label, built from the trigger's name and type,
 * for messages.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.ZoneTriggerDto;
import ch.abacus.android.abaclik2.data.ZoneTrigger;

public class ZoneTriggerMapper {
    /**
     * %d requires type to be an integer value.
     */
    public String describe(ZoneTriggerDto zoneTriggerDto) {
        return String.format("zone trigger '%s' (%d)", zoneTriggerDto.name, zoneTriggerDto.type);
    }

    /**
     * The trigger's zone is not set here, so attaching it to a zone is left to the caller.
     */
    public ZoneTrigger map(ZoneTriggerDto zoneTriggerDto) {
        ZoneTrigger zoneTrigger = new ZoneTrigger();
        zoneTrigger.setAction(zoneTriggerDto.action);
        zoneTrigger.setBarcodeId(zoneTriggerDto.barcodeId);
        zoneTrigger.setDeleted(zoneTriggerDto.deleted);
        zoneTrigger.setEnabled(zoneTriggerDto.enabled);
        zoneTrigger.setEnabledLocally(zoneTriggerDto.enabledLocally);
        zoneTrigger.setGeofenceLatitude(zoneTriggerDto.geofenceLatitude);
        zoneTrigger.setGeofenceLongitude(zoneTriggerDto.geofenceLongitude);
        zoneTrigger.setGeofenceRadius(zoneTriggerDto.geofenceRadius);
        zoneTrigger.setName(zoneTriggerDto.name);
        zoneTrigger.setNfcId(zoneTriggerDto.nfcId);
        zoneTrigger.setRemoteId(zoneTriggerDto.remoteId);
        zoneTrigger.setType(zoneTriggerDto.type);
        return zoneTrigger;
    }
}
