/*
 * Syncs entry collections between the local trip database and the v4 API, with trips as the only
 * type it acts on. resolveDependencies asks for an EntryRestSyncHandler task filtered to trip
 * expenses whenever TRIP is in scope. onPerformSync first downloads each selected type, merges
 * each downloaded trip with any local row of the same remote id, and saves it with its trip days.
 * It then uploads local trips in status NONE or CLOSING one by one and stores the server's answer
 * back through the same mapping and merge.
 */
package ch.abacus.android.abaclik2.api.clik.v4.sync.handler;

import android.content.Context;
import android.content.SyncResult;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.api.clik.v4.sync.base.RestSyncHandlerV4;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.DBToEntryMapper;
import ch.abacus.android.abaclik2.api.clik.v4.sync.mapper.EntryToDBMapper;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.TripDayManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.android.abaclik2.sync.base.SyncHandler;
import ch.abacus.android.abaclik2.sync.base.TaskDependency;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.api.gen.clik.v4.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v4.client.retrofit2.model.Trip;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.koin.java.KoinJavaComponent;

import retrofit2.Response;

public class EntryCollectionRestSyncHandler extends RestSyncHandlerV4 {

    private static final String TAG = EntryCollectionRestSyncHandler.class.getName();

    // external extras
    public static final String EXTRA_ENTRY_COLLECTION_TYPE = EntryCollectionRestSyncHandler.class.getName() + ":entryCollectionType";

    // dependencies
    public TripManager tripManager = KoinJavaComponent.get(TripManager.class);
    TripDayManager tripDayManager = KoinJavaComponent.get(TripDayManager.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public DBToEntryMapper dbToEntryMapper = KoinJavaComponent.get(DBToEntryMapper.class);
    public EntryToDBMapper entryToDBMapper = KoinJavaComponent.get(EntryToDBMapper.class);

    @Override
    public void resolveDependencies(final Set<TaskDependency<SyncHandler>> dependencies, final SyncHandler.Params params) {
        super.resolveDependencies(dependencies, params);
        // This type selection mirrors the one in onPerformSync, so the dependencies asked for
        // match the types that are synced; change both together.
        final EntryCollectionType entryCollectionType = EntryCollectionType.fromValue(params.extras.getString(EntryCollectionRestSyncHandler.EXTRA_ENTRY_COLLECTION_TYPE));
        final EnumSet<EntryCollectionType> entryCollectionTypes = entryCollectionType != null ? EnumSet.of(entryCollectionType) : EnumSet.allOf(EntryCollectionType.class);

        // With the extra set to TRIP, or with no usable extra, the trip-expense entry dependency
        // is added; for any other single type nothing is added.
        if (entryCollectionTypes.contains(EntryCollectionType.TRIP)) {
            TaskDependency<SyncHandler> dependency = new TaskDependency<>();
            dependency.handlerClass = EntryRestSyncHandler.class;
            dependency.extras = new TreeMap<>();
            // The ItemFilter travels as a hex string of its parcel, because the dependency extras
            // hold strings.
            dependency.extras.put("itemFilter", ParcelableUtils.parcelableToHexString(new ItemFilter().withType(Item.Type.TRIP_EXPENSE)));
            dependency.runAfter = false;
            dependencies.add(dependency);
        }
    }

    @Override
    public void onPerformSync(final Context context, final SyncHandler.Params params, final SyncResult syncResult, final ExecutionContext executionContext) throws Exception {
        final ClikApi api = getClikApi(executionContext, params);
        // The mandant number of the account is sent as a decimal string for every request in this
        // sync.
        final String mandantId = Integer.toString(params.abaclikAccount.getMandant());
        final EntryCollectionType entryCollectionType = EntryCollectionType.fromValue(params.extras.getString(EntryCollectionRestSyncHandler.EXTRA_ENTRY_COLLECTION_TYPE));
        final EnumSet<EntryCollectionType> entryCollectionTypes = entryCollectionType != null ? EnumSet.of(entryCollectionType) : EnumSet.allOf(EntryCollectionType.class);

        // One download request is made per selected type, each filtered to just that type.
        for (EntryCollectionType currentEntryCollectionType : entryCollectionTypes) {
            // download
            Response<List<EntryCollection>> response = execute(executionContext, api.listEntryCollections(mandantId, Collections.singletonList(currentEntryCollectionType), null));
            if (response.isSuccessful()) {
                // A successful response with no body is skipped for this type, and the loop moves
                // on to the next type.
                if (response.body() == null) { continue; }
                for (EntryCollection entryCollection : response.body()) {
                    // Only TRIP is mapped into the database; collections of other types are
                    // downloaded and then ignored.
                    switch (currentEntryCollectionType) {
                        case TRIP: {
                            AbaLog.Companion.v(TAG, "downloaded trip with id " + entryCollection.getId());
                            // A TRIP request is expected to return Trip instances; the cast
                            // depends on that.
                            final Trip apiTrip = (Trip) entryCollection;
                            final ch.abacus.android.abaclik2.data.Trip trip = entryToDBMapper.createTrip(itemManager, tripManager, accountManager, params.abaclikAccount, apiTrip);
                            final List<TripDay> tripDays = entryToDBMapper.createTripDays(itemManager, params.abaclikAccount, apiTrip);
                            // Matching by remote id and reusing the local id makes save update the
                            // existing row instead of adding a duplicate.
                            final ch.abacus.android.abaclik2.data.Trip dbTripExisting = tripManager.loadByRemoteId(trip.getRemoteId());
                            if (dbTripExisting != null) {
                                trip.setId(dbTripExisting.getId());
                                // A local CLOSING status is kept over the server's status, so the
                                // trip still qualifies for the upload below.
                                if (dbTripExisting.getStatusEnum() == ch.abacus.android.abaclik2.data.Trip.Status.CLOSING) {
                                    trip.setStatusEnum(ch.abacus.android.abaclik2.data.Trip.Status.CLOSING);
                                }
                                if (dbTripExisting.getDeleted() && trip.getStatusEnum() == ch.abacus.android.abaclik2.data.Trip.Status.REJECTED) {
                                    // a locally deleted trip stays deleted when it was rejected
                                    trip.setDeleted(true);
                                }
                            }
                            tripManager.save(trip, tripDays);
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else {
                // A failed download is recorded, but the other types and the upload still run.
                addError(executionContext, "Failed to download entry collections", response);
            }
        }
        // upload
        for (ch.abacus.android.abaclik2.data.Trip trip : tripManager.findByAccountAndStatus(params.abaclikAccount.getId(), Optional.of(false), ch.abacus.android.abaclik2.data.Trip.Status.NONE, ch.abacus.android.abaclik2.data.Trip.Status.CLOSING)) {
            // A CLOSING trip waits while any of its items is not completed and is tried again on a
            // later sync; NONE trips are sent at once.
            if (trip.getStatusEnum() == ch.abacus.android.abaclik2.data.Trip.Status.CLOSING && !tripManager.getItemsNotCompleted(trip).isEmpty()) {
                AbaLog.Companion.v(TAG, "trip " + trip.getId() + " not synced, because items are not completed yet.");
                continue;
            }
            // Each trip is sent in its own request, so one failure does not block the others.
            final EntryCollection entryCollection = dbToEntryMapper.createEntryCollection(tripManager, tripDayManager, trip);
            Response<List<EntryCollection>> response = execute(executionContext, api.createOrUpdateEntryCollections(mandantId, Arrays.asList(entryCollection)));
            if (response.isSuccessful()) {
                // Each returned collection is mapped and saved like a downloaded trip, so the
                // server's version of the data replaces the local copy.
                for (EntryCollection uploadedCollection : response.body()) {
                    final Trip apiTrip = (Trip) uploadedCollection;
                    final ch.abacus.android.abaclik2.data.Trip uploadedCollectionDB = entryToDBMapper.createTrip(itemManager, tripManager, accountManager, params.abaclikAccount, apiTrip);
                    final List<TripDay> tripDays = entryToDBMapper.createTripDays(itemManager, params.abaclikAccount, apiTrip);

                    final ch.abacus.android.abaclik2.data.Trip dbTripExisting = tripManager.loadByRemoteId(uploadedCollectionDB.getRemoteId());
                    if (dbTripExisting != null) {
                        uploadedCollectionDB.setId(dbTripExisting.getId());
                        // A FAILED answer never replaces the local status. For example, a local
                        // CLOSING trip that comes back FAILED is saved as APPROVED, which drops it
                        // from the NONE/CLOSING upload set. A local NONE trip stays NONE and is
                        // sent again next time.
                        if (uploadedCollectionDB.getStatusEnum() == ch.abacus.android.abaclik2.data.Trip.Status.FAILED) {
                            if (dbTripExisting.getStatusEnum() == ch.abacus.android.abaclik2.data.Trip.Status.CLOSING) {
                                dbTripExisting.setStatusEnum(ch.abacus.android.abaclik2.data.Trip.Status.APPROVED);
                            }
                            // do not overwrite the status if the new status is failed
                            uploadedCollectionDB.setStatusEnum(dbTripExisting.getStatusEnum());
                        }
                    }

                    // The merged trip and its days are written together.
                    tripManager.save(uploadedCollectionDB, tripDays);
                    AbaLog.Companion.v(TAG, "downloaded trip with id " + uploadedCollection.getId());
                }
            } else {
                // Upload failures are recorded per trip, and the loop goes on with the next trip.
                addError(executionContext, "Failed to upload entry collections", response);
            }
        }
    }
}
