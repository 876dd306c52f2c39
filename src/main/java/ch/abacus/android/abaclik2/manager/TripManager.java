/*
 * Stores and queries trips together with their days and items in the local database, and handles
 * their validation errors. save replaces a trip's days as a whole, and delete either marks the
 * trip and its items deleted or removes them with the days. Validation errors are kept on the trip
 * as a JSON text of SchemaViolations through setValidationError and getValidationError. The
 * item-id queries and flag or unflag support closing a trip: flag sets CLOSING on the trip only,
 * not on its items.
 */
package ch.abacus.android.abaclik2.manager;

import android.content.Context;

import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemDao;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.data.TripDao;
import ch.abacus.android.abaclik2.data.TripDay;
import ch.abacus.android.abaclik2.data.TripDayDao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.koin.java.KoinJavaComponent;

/**
 * Trips (entry collections) and their days in the local database.
 */
public class TripManager {

    /**
     * Lets Jackson read the stored JSON back as a list of SchemaViolation, not as generic maps.
     */
    private static final TypeReference<ArrayList<SchemaViolation>> VALIDATION_ERROR_LIST_TYPE = new TypeReference<ArrayList<SchemaViolation>>() {
    };

    private final ObjectMapper objectMapper = new ObjectMapper();

    public DaoSession daoSession;

    public TripManager() {
        this.daoSession = KoinJavaComponent.get(DaoSession.class);
    }

    /** Stores the trip and, when tripDays is given, makes them the trip's days. */
    public void save(final Trip trip, final List<TripDay> tripDays) {
        // The trip and its days are written in one transaction, so a failure leaves the old days
        // in place.
        daoSession.runInTx(() -> {
            // The insert sets the trip's id, which the day rows below use.
            daoSession.getTripDao().insertOrReplace(trip);
            // A null list leaves the days unchanged, while an empty list removes all of them.
            if (tripDays != null) {
                daoSession.getTripDayDao().queryBuilder()
                        .where(TripDayDao.Properties.TripId.eq(trip.getId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                for (TripDay tripDay : tripDays) {
                    // Ids are cleared so every day is inserted as a new row, even if it was loaded
                    // before.
                    tripDay.setId(null);
                    tripDay.setTripId(trip.getId());
                    daoSession.getTripDayDao().insert(tripDay);
                }
            }
        });
        // Drops the trip's cached day list so the next access reads the new rows.
        trip.resetTripDays();
    }

    /**
     * Returns null when no trip has this remote id.
     */
    public Trip loadByRemoteId(String remoteId) {
        return daoSession.getTripDao().queryBuilder()
                .where(TripDao.Properties.RemoteId.eq(remoteId))
                .limit(1)
                .unique();
    }

    public Trip loadByIdOrThrow(long id) {
        final Trip trip = daoSession.getTripDao().load(id);
        if (trip == null) {
            // Inside delete this exception also rolls back the transaction.
            throw new IllegalArgumentException("no trip with id " + id);
        }
        return trip;
    }

    /** The account's trips in one of the statuses (all when none is given), deleted or not as asked. */
    public List<Trip> findByAccountAndStatus(Long accountId, Optional<Boolean> deleted, Trip.Status... statuses) {
        final QueryBuilder<Trip> qb = daoSession.getTripDao().queryBuilder();
        qb.where(TripDao.Properties.AccountId.eq(accountId));
        // An absent Optional returns deleted and non-deleted trips alike.
        if (deleted.isPresent()) {
            qb.where(TripDao.Properties.Deleted.eq(deleted.get()));
        }
        // With no statuses given, no status filter is applied.
        if (statuses.length > 0) {
            final List<Integer> ids = new ArrayList<>();
            for (Trip.Status status : statuses) {
                ids.add(status.id);
            }
            qb.where(TripDao.Properties.Status.in(ids));
        }
        // The newest start date comes first.
        return qb.orderDesc(TripDao.Properties.DateFrom).list();
    }

    /** The account's trips that are not deleted and whose name or destination place contains the pattern (all for null). */
    public List<Trip> findByAccountAndPattern(Long accountId, String pattern) {
        final QueryBuilder<Trip> qb = daoSession.getTripDao().queryBuilder();
        qb.where(TripDao.Properties.AccountId.eq(accountId), TripDao.Properties.Deleted.eq(false));
        if (pattern != null && !pattern.trim().isEmpty()) {
            // For example, " Bern " gives "%Bern%", which matches names or destinations that
            // contain Bern anywhere.
            final String like = "%" + pattern.trim() + "%";
            // whereOr is joined by AND with the account and deleted conditions, so only the name
            // or the destination has to match.
            qb.whereOr(TripDao.Properties.Name.like(like), TripDao.Properties.DestinationLocality.like(like));
        }
        return qb.orderDesc(TripDao.Properties.DateFrom).list();
    }

    /** The trip's items that are not deleted and not processed by the server yet. */
    public List<Item> getItemsNotCompleted(Trip trip) {
        return daoSession.getItemDao().queryBuilder()
                .where(ItemDao.Properties.TripId.eq(trip.getId()), ItemDao.Properties.Deleted.eq(false),
                        ItemDao.Properties.Status.notEq(Item.Status.REMOTE_PROCESSED.id))
                .list();
    }

    /** Ids of the trip's items that flagging the trip flags: those not flagged or sent yet. */
    public List<Long> getItemIdsForFlagging(Trip trip) {
        // Items without a status also count, as getItemIds adds them.
        return getItemIds(trip, Item.Status.CREATED, Item.Status.INVALID);
    }

    /** Ids of the trip's flagged items. */
    public List<Long> getItemIdsForUnflagging(Trip trip) {
        return getItemIds(trip, Item.Status.FLAGGED);
    }

    private List<Long> getItemIds(Trip trip, Item.Status... statuses) {
        final List<Integer> ids = new ArrayList<>();
        for (Item.Status status : statuses) {
            ids.add(status.id);
        }
        final List<Long> result = new ArrayList<>();
        final QueryBuilder<Item> qb = daoSession.getItemDao().queryBuilder();
        qb.where(ItemDao.Properties.TripId.eq(trip.getId()), ItemDao.Properties.Deleted.eq(false));
        // Matches items in one of the statuses or with no status at all, in addition to the trip
        // and non-deleted conditions.
        qb.whereOr(ItemDao.Properties.Status.in(ids), ItemDao.Properties.Status.isNull());
        for (Item item : qb.list()) {
            result.add(item.getId());
        }
        return result;
    }

    /** Marks the trip to be closed; it is sent once all its items are processed. */
    public void flag(Trip trip) {
        // Only the trip's status changes here; its items are left as they are.
        trip.setStatusEnum(Trip.Status.CLOSING);
        daoSession.getTripDao().update(trip);
    }

    public void unflag(Trip trip) {
        trip.setStatusEnum(Trip.Status.NONE);
        daoSession.getTripDao().update(trip);
    }

    /** Marks the trip and its items deleted, or removes them with their days when purge is set. */
    public void delete(final long tripId, final boolean purge) {
        // Both ways run in one transaction; an unknown id throws and nothing changes.
        daoSession.runInTx(() -> {
            final Trip trip = loadByIdOrThrow(tripId);
            final List<Item> items = daoSession.getItemDao().queryBuilder().where(ItemDao.Properties.TripId.eq(tripId)).list();
            // Purge removes the items, the days and the trip. Otherwise only the items and the
            // trip are marked deleted and the days stay.
            if (purge) {
                daoSession.getItemDao().deleteInTx(items);
                daoSession.getTripDayDao().queryBuilder().where(TripDayDao.Properties.TripId.eq(tripId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                daoSession.getTripDao().delete(trip);
            } else {
                for (Item item : items) {
                    item.setDeleted(true);
                }
                daoSession.getItemDao().updateInTx(items);
                trip.setDeleted(true);
                daoSession.getTripDao().update(trip);
            }
        });
    }

    public void setValidationError(Trip trip, Collection<SchemaViolation> errors) {
        try {
            // Null is stored as "[]". This only sets the field on the trip; storing the trip is
            // left to the caller.
            trip.setValidationError(objectMapper.writeValueAsString(errors != null ? errors : Collections.emptyList()));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public Collection<SchemaViolation> getValidationError(Trip trip) {
        final String errors = trip.getValidationError();
        // A missing or empty text means no errors, not a parse failure.
        if (errors == null || errors.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            return objectMapper.readValue(errors, VALIDATION_ERROR_LIST_TYPE);
        } catch (IOException e) {
            // Text that does not parse as a violation list surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /** Checks what a trip needs before it can be sent: a name and a period that does not end before it starts. */
    public List<SchemaViolation> validate(Context context, Trip trip) {
        // The context is not used; the messages are fixed English texts.
        final List<SchemaViolation> violations = new ArrayList<>();
        if (trip.getName() == null || trip.getName().trim().isEmpty()) {
            violations.add(new SchemaViolation().propertyPath(Collections.singletonList("name")).nonLocalizedMessage("A name is required"));
        }
        if (trip.getDateFrom() == null || trip.getDateTo() == null) {
            // When both dates are missing, only dateFrom is reported. For example, from 5 May to 3
            // May gives one dateTo violation, while equal dates pass.
            violations.add(new SchemaViolation().propertyPath(Arrays.asList(trip.getDateFrom() == null ? "dateFrom" : "dateTo"))
                    .nonLocalizedMessage("A date is required"));
        } else if (trip.getDateTo().before(trip.getDateFrom())) {
            violations.add(new SchemaViolation().propertyPath(Collections.singletonList("dateTo"))
                    .nonLocalizedMessage("The trip must not end before it starts"));
        }
        return violations;
    }

    public List<String> getLastErrors(Context context, Trip trip) {
        // Delegates to the ApiHelper from Koin and passes this manager along.
        return KoinJavaComponent.get(ApiHelper.class).getLastErrors(context, trip, this);
    }
}
