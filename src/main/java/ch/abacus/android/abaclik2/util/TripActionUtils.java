package ch.abacus.android.abaclik2.util;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;

import java.util.EnumSet;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

/**
 * Decides which actions are offered for a trip. The managers are looked up through Koin when an
 * instance is created, so Koin must already be started.
 */
public class TripActionUtils {
    public AbaCliKAccountManager accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);

    /**
     * Checks if the header of the trip is reasonably editable, i.e. the trip is in the expected status.
     * @param trip The trip to check
     * @return Returns true only if the trip's header is generally editable
     */
    private boolean canEditHeader(Trip trip) {
        // Only a trip with status NONE allows header edits.
        return (EnumSet.of(Trip.Status.NONE).contains(trip.getStatusEnum()));
    }

    /**
     * Checks whether the trip status allows for editing its items.
     * @param trip The trip to check
     * @return Returns true only if the trip's items are generally editable
     */
    private boolean canEditItems(Trip trip) {
        // Items can be edited only once the trip is APPROVED.
        return (EnumSet.of(Trip.Status.APPROVED).contains(trip.getStatusEnum()));
    }

    /**
     * Checks if the trip is in a status which allows and
     * which supports direction up sync
     * @param trip The trip to check
     * @return Returns true only if the trip can be synced up
     */
    private boolean canSynchronize(Trip trip) {
        AbaCliKAccount account = trip.getAccount();
        // The account is checked first so the account manager is never called with null.
        return (account != null) &&
                accountManager.canSyncTripsUp(account) &&
                EnumSet.of(Trip.Status.APPROVED, Trip.Status.CLOSING).contains(trip.getStatusEnum());
    }

    /**
     * Checks if the trip is in a status that allows flagging it
     * @param trip The trip to check
     * @return Returns true only if the trip can be flagged
     */
    private boolean canFlag(Trip trip) {
        return false;
    }

    /**
     * Checks if the trip is in a status that allows unflagging it
     * @param trip The trip to check
     * @return Returns true only if the trip can be unflagged
     */
    private boolean canUnflag(Trip trip) {
        return false;
    }

    /**
     * Checks if the trip is in a status that allows for deleting it directly
     * @param trip The trip to check
     * @return Returns whether the trip can be deleted
     */
    private boolean canDelete(Trip trip) {
        // EnumSet.contains(null) is false, so a trip without a status counts as deletable.
        return !EnumSet.of(Trip.Status.CLOSED).contains(trip.getStatusEnum());
    }

    /**
     * Computes the set of actions that can be applied to the passed
     * trip.
     * @param trip An up-to-date trip to be checked
     * @return Returns the set of actions allowed at this point on the trip
     */
    public Set<TripAction> getActions(Trip trip) {
        // Show all options only if user has opted not to restrict these
        EnumSet<TripAction> actions = preferenceManager.getBoolean(R.string.pref_key_restrict_trip_actions, true) ?
                EnumSet.noneOf(TripAction.class) :
                EnumSet.allOf(TripAction.class);

        // Each check only adds an action. None removes one, so the order of the checks does not
        // matter.
        if (canEditHeader(trip)) {
            actions.add(TripAction.EDIT_HEADER);
        }
        if (canEditItems(trip)) {
            actions.add(TripAction.EDIT_ITEMS);
        }
        if (canFlag(trip)) {
            actions.add(TripAction.FLAG);
        }
        if (canSynchronize(trip)) {
            actions.add(TripAction.SYNCHRONIZE);
        }
        if (canUnflag(trip)) {
            actions.add(TripAction.UNFLAG);
        }
        if (canDelete(trip)) {
            actions.add(TripAction.DELETE);
        }

        return actions;
    }
}
