/*
 * Checks which trip statuses each TripFilter's predicate accepts by running it over one Trip per
 * Trip.Status value and comparing the accepted set with the expected one.
 */
package ch.abacus.android.abaclik2.util;

import static org.junit.Assert.assertEquals;

import ch.abacus.android.abaclik2.data.Trip;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;

/**
 * Open trips are all but the closed ones; those not approved yet are a part of them.
 */
public class TripFilterTest {

    /**
     * A fresh Trip per status means only the status differs between the calls; the EnumSet result
     * compares by contents with the expected EnumSets.
     */
    private static Set<Trip.Status> matching(TripFilter filter) {
        Set<Trip.Status> result = EnumSet.noneOf(Trip.Status.class);
        for (Trip.Status status : Trip.Status.values()) {
            Trip trip = new Trip();
            trip.setStatusEnum(status);
            if (filter.predicate.apply(trip)) {
                result.add(status);
            }
        }
        return result;
    }

    @Test
    public void statusesOfEachFilter() {
        // PENDING is written as every status but CLOSED, so a status added to the enum is expected
        // in PENDING as well.
        assertEquals(EnumSet.complementOf(EnumSet.of(Trip.Status.CLOSED)), matching(TripFilter.PENDING));
        assertEquals(EnumSet.of(Trip.Status.CLOSED), matching(TripFilter.COMPLETE));
        assertEquals(EnumSet.of(Trip.Status.NONE, Trip.Status.APPROVAL_PENDING, Trip.Status.REJECTED), matching(TripFilter.UNAPPROVED));
    }
}
