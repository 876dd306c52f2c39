package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.data.Trip;

import com.google.common.base.Predicate;

import java.util.EnumSet;

/**
 * Trip lists by status: open trips (everything not closed), closed trips, and open trips that are
 * not approved yet.
 */
public enum TripFilter {
    PENDING(trip -> trip != null && trip.getStatusEnum() != Trip.Status.CLOSED),
    COMPLETE(trip -> trip != null && trip.getStatusEnum() == Trip.Status.CLOSED),
    UNAPPROVED(trip -> trip != null && (trip.getStatusEnum() == null
            || EnumSet.of(Trip.Status.NONE, Trip.Status.APPROVAL_PENDING, Trip.Status.REJECTED).contains(trip.getStatusEnum())));

    public final Predicate<Trip> predicate;

    TripFilter(Predicate<Trip> predicate) {
        this.predicate = predicate;
    }
}
