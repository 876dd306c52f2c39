/*
 * Handles system and app broadcasts in onReceive by switching on the intent action. Boot
 * completion is only logged, and a location provider change logs whether the GPS and network
 * providers are now enabled. The two custom cancel actions are handed to CancelNotificationService
 * through JobIntentService, so that service, not onReceive, does the cancelling. Any other action
 * is ignored.
 */
package ch.abacus.android.abaclik2.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.core.app.JobIntentService;

import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.services.sync.CancelNotificationService;

public class AbaClikBroadcastReceiver extends BroadcastReceiver {
    // Tag
    private static final String TAG = AbaClikBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get action
        String action = intent.getAction();

        // Switching on a null String throws NullPointerException, so an intent without an action
        // skips the switch and nothing happens.
        if (action != null) {
            // Check action
            switch (intent.getAction()) {
                case Intent.ACTION_BOOT_COMPLETED:
                    AbaLog.Companion.d(TAG, "Boot completed!");

                    // Nothing to do here
                    break;
                // The provider change broadcast does not say which provider changed, so both
                // providers are queried and logged separately.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    AbaLog.Companion.d(TAG, "Provider changed!");

                    // Get location manager
                    LocationManager locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    AbaLog.Companion.d(TAG, String.format("GPS %s!",
                            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    ? "enabled"
                                    : "disabled"));
                    AbaLog.Companion.d(TAG, String.format("Network %s!",
                            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                                    ? "enabled"
                                    : "disabled"));

                    break;
                // The action string is copied unchanged onto the service intent, so
                // CancelNotificationService receives the same action that selected this branch.
                case "ch.abacus.android.abaclik3.CANCEL_NEW_MESSAGES":
                    AbaLog.Companion.d(TAG, "Cancel new messages");

                    // Cancel notification new messages
                    this.cancelNotification(context, "ch.abacus.android.abaclik3.CANCEL_NEW_MESSAGES");

                    break;
                // This is the last case, so leaving out break cannot fall through; actions
                // matching no case end the switch with no effect.
                case "ch.abacus.android.abaclik3.CANCEL_NEW_TASKS":
                    AbaLog.Companion.d(TAG, "Cancel new tasks");

                    // Cancel notification new tasks
                    this.cancelNotification(context, "ch.abacus.android.abaclik3.CANCEL_NEW_TASKS");
            }
        }
    }

    /**
     * JobIntentService requires the same job id for all work enqueued to one service class, so
     * CancelNotificationService.JOB_ID is used wherever CancelNotificationService work is enqueued.
     */
    private void cancelNotification(Context context, String action) {
        // Create new intent
        Intent cancelIntent = new Intent(context, CancelNotificationService.class);

        // Set intent action
        cancelIntent.setAction(action);

        // Enqueue work
        JobIntentService.enqueueWork(context, CancelNotificationService.class, CancelNotificationService.JOB_ID, cancelIntent);
    }
}
