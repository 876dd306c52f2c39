/*
 * Syncs entry collections, in practice trips, between the local database and the Clik v3 API for
 * one account. Each sync first downloads the requested collection types and merges TRIP results
 * into local trips and trip days. It then uploads local trips in status NONE or CLOSING and merges
 * the server's reply back. The collection type comes from an optional extra, and without a usable
 * one all types are processed. When TRIP is included, resolveDependencies also schedules an
 * EntryRestSyncHandler task for trip-expense items.
 */
package ch.abacus.android.abaclik2.api.clik.v3.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.clik.v3.sync.base.RestSyncHandlerV3;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v3.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.api.gen.clik.v3.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v3.client.retrofit2.model.EntryCollectionType;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

public class EntryCollectionRestSyncHandler extends RestSyncHandlerV3 {

    private static final String TAG = EntryCollectionRestSyncHandler.class.getName();

    /**
     * Extras key holding the string value of one EntryCollectionType; it is read in both
     * resolveDependencies and onPerformSync.
     */
    public static final String EXTRA_ENTRY_COLLECTION_TYPE =
            EntryCollectionRestSyncHandler.class.getName() + ":entryCollectionType";
    
    public TripManager tripManager = KoinJavaComponent.get(TripManager.class);
    TripDayManager tripDayManager = KoinJavaComponent.get(TripDayManager.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

    public DBToEntryMapper dbToEntryMapper = KoinJavaComponent.get(DBToEntryMapper.class);
    public EntryToDBMapper entryToDBMapper = KoinJavaComponent.get(EntryToDBMapper.class);

    @Override
    public void resolveDependencies(Set<TaskDependency<SyncHandler>> out, SyncHandler.Params params) {
        super.resolveDependencies(out, params);
        EntryCollectionType entryCollectionType = null;
        EntryCollectionType[] entryCollectionTypes;
        // If fromValue yields null for the extra, every EntryCollectionType is selected;
        // onPerformSync makes the same choice, so the dependencies follow the types actually
        // synced.
        if ((entryCollectionType = EntryCollectionType.fromValue(params.extras.getString(EXTRA_ENTRY_COLLECTION_TYPE)))!=null) {
            entryCollectionTypes = new EntryCollectionType[] {entryCollectionType};
        } else {
            entryCollectionTypes = EntryCollectionType.values();
        }
        Collection<EntryCollectionType> collection = Arrays.asList(entryCollectionTypes);
        if (collection.contains(EntryCollectionType.TRIP)) {
            TaskDependency<SyncHandler> dep = new TaskDependency<>();
            dep.handlerClass = EntryRestSyncHandler.class;
            dep.extras = new TreeMap<>();
            ItemFilter itemFilter = new ItemFilter().withType(Item.Type.TRIP_EXPENSE);
            // The dependent EntryRestSyncHandler receives an ItemFilter limited to TRIP_EXPENSE
            // items, passed under the key itemFilter as a hex string of the parcelled filter.
            dep.extras.put("itemFilter", ParcelableUtils.parcelableToHexString(itemFilter));
            dep.runAfter = false;
            out.add(dep);
        }
    }

    @Override
    public void onPerformSync(Context context, SyncHandler.Params params, SyncResult syncResult, ExecutionContext executionContext) throws Exception {

        ClikApi clikApi = getClikApi(executionContext, params);
        // The mandant number is sent to the API as a decimal string.
        String mandant = Integer.toString(params.abaclikAccount.getMandant());

        EntryCollectionType[] entryCollectionTypes;
        EntryCollectionType entryCollectionType = null;
        if ((entryCollectionType = EntryCollectionType.fromValue(params.extras.getString(EXTRA_ENTRY_COLLECTION_TYPE)))!=null) {
            entryCollectionTypes = new EntryCollectionType[] {entryCollectionType};
        } else {
            entryCollectionTypes = EntryCollectionType.values();
        }

        for (EntryCollectionType type : entryCollectionTypes) {
            // One list request is sent per type, each filtered to that single type.
            Response<List<EntryCollection>> response = execute(executionContext, clikApi.listEntryCollections(mandant, Collections.singletonList(type), null));
            if (!response.isSuccessful()) {
                // A failed download records the error and moves on to the next type, so the upload
                // phase below still runs.
                addError(executionContext, "Failed to download entry collections", response);
            } else {
                if (response.body() != null) {
                    for (EntryCollection entryCollection : response.body()) {
                        // Only TRIP collections are stored; collections of other types are
                        // downloaded, but the switch does nothing with them.
                        switch (type) {
                            case TRIP:
                                AbaLog.Companion.v(TAG, "downloaded trip with id "+entryCollection.getId());
                                // For a TRIP response the collection is cast to the generated Trip
                                // model, from which the local Trip and its TripDays are built.
                                Trip trip = entryToDBMapper.createTrip(itemManager, tripManager, accountManager, params.abaclikAccount, (ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip) entryCollection);
                                List<TripDay> tripDays = entryToDBMapper.createTripDays(itemManager, params.abaclikAccount, (ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip) entryCollection);
                                Trip existingTrip = tripManager.loadByRemoteId(trip.getRemoteId());
                                if (existingTrip != null) {
                                    // Copying the local id onto the mapped trip ties it to the
                                    // existing local row found by remote id.
                                    trip.setId(existingTrip.getId());
                                    // A locally pending CLOSING status is kept over the server's
                                    // status, so the upload loop below still selects this trip.
                                    if (existingTrip.getStatusEnum() == Trip.Status.CLOSING) {
                                        trip.setStatusEnum(Trip.Status.CLOSING);
                                    }
                                    // The local deleted flag survives only when the server reports
                                    // the trip as REJECTED; in every other case the downloaded
                                    // value is used.
                                    if (existingTrip.getDeleted() && trip.getStatusEnum() == Trip.Status.REJECTED) {
                                        trip.setDeleted(true);
                                    }
                                }
                                tripManager.save(trip, tripDays);
                        }
                    }
                }
            }
        }

        // In the upload phase, the account's trips in status NONE or CLOSING, narrowed by the
        // Optional.of(false) argument, are sent one trip per request.
        for (Trip trip : tripManager.findByAccountAndStatus(params.abaclikAccount.getId(),
                Optional.of(false),
                Trip.Status.NONE,
                Trip.Status.CLOSING)) {

            // A CLOSING trip is held back while any of its items is not completed; it stays
            // CLOSING and is checked again on the next sync.
            if (trip.getStatusEnum() == Trip.Status.CLOSING && !tripManager.getItemsNotCompleted(trip).isEmpty()) {
                AbaLog.Companion.v(TAG, "trip " + trip.getId() + " not synced, because items are not completed yet.");
                continue;
            }

            Response<List<EntryCollection>> response =
                    execute(executionContext, clikApi.createOrUpdateEntryCollections(mandant, Arrays.asList(dbToEntryMapper.createEntryCollection(tripManager, tripDayManager, trip))));

            // On an unsuccessful response the error is recorded. The trip keeps its status, so a
            // later sync selects it again.
            if (response.isSuccessful()) {
                // The server's reply is merged like a download: each returned trip is mapped,
                // linked to the local row by remote id, and saved.
                for (EntryCollection entryCollection : response.body()) {
                    Trip uploadedTrip = entryToDBMapper.createTrip(itemManager, tripManager, accountManager, params.abaclikAccount, (ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip) entryCollection);
                    List<TripDay> tripDays = entryToDBMapper.createTripDays(itemManager, params.abaclikAccount, (ch.abacus.api.gen.clik.v3.client.retrofit2.model.Trip) entryCollection);
                    Trip existingTrip = tripManager.loadByRemoteId(uploadedTrip.getRemoteId());
                    if (existingTrip != null) {
                        uploadedTrip.setId(existingTrip.getId());
                        // When the server marks the upload FAILED, the local status is kept
                        // instead, except that CLOSING becomes APPROVED. For example, local
                        // CLOSING plus server FAILED saves APPROVED, and local NONE plus FAILED
                        // saves NONE.
                        if (uploadedTrip.getStatusEnum() == Trip.Status.FAILED) {
                            if (existingTrip.getStatusEnum() == Trip.Status.CLOSING) {
                                // Only the in-memory existingTrip is changed here; the new status
                                // reaches the database through uploadedTrip on the next lines.
                                existingTrip.setStatusEnum(Trip.Status.APPROVED);
                            }
                            uploadedTrip.setStatusEnum(existingTrip.getStatusEnum());
                        }
                    }
                    tripManager.save(uploadedTrip, tripDays);
                    AbaLog.Companion.v(TAG, "downloaded trip with id "+entryCollection.getId());
                }
            } else {
                addError(executionContext, "Failed to upload entry collections", response);
            }
        }
    }
}
