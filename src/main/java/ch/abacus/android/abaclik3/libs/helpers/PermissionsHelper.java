/*
 * Checks Android runtime permissions and can request any that are missing. Below API 23 everything
 * counts as granted. A missing location permission goes through a non-cancelable
 * LocationPermissionDialogFragment, gated by a shared-preference flag and by the dialog field.
 * Other missing permissions are requested directly with code 1337. Any request path needs the
 * context to be an Activity, and a FragmentActivity when the dialog is shown.
 */
package ch.abacus.android.abaclik3.libs.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ch.abacus.android.abaclik3.dialog.LocationPermissionDialogFragment;

import java.util.ArrayList;

public class PermissionsHelper {

    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * This class only reads the flag stored under this preference file and key; a true value
     * suppresses the location dialog.
     */
    public static final String PREF_LOCATION_PERMISSION_NAME = "dialog_location_permission_prefs";
    public static final String PREF_LOCATION_PERMISSION_USER_RESPONSE = "dialog_location_permission_displayed";

    /**
     * Passed to requestPermissions so the activity can recognize the result of this request.
     */
    public static final int PERMISSION_REQUEST = 1337;

    private final Context context;
    /**
     * Once created, this field is never cleared, so each helper instance shows the location dialog
     * at most once.
     */
    private LocationPermissionDialogFragment locationDialog;
    private SharedPreferences prefs;

    public PermissionsHelper(final Context context) {
        this.context = context;
    }

    /**
     * Returns true only when every permission is already granted. If any is missing it returns
     * false, even when a request was started, so the caller must check again later. Example: with
     * CAMERA and ACCESS_FINE_LOCATION both missing, only the location dialog is shown, and it
     * receives both permissions.
     */
    public boolean isPermissionGranted(final String[] permissions, final boolean requestPermission) {

        // All permissions are granted if android sdk < 23 since we are not able to ask
        // for those permissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }

        final ArrayList<String> missingPermissions = new ArrayList<>();

        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.size() == 0) {
            return true;
        } else if (requestPermission) {
            boolean requestingLocationPermission = missingPermissions.contains(ACCESS_COARSE_LOCATION) || missingPermissions.contains(ACCESS_FINE_LOCATION);
            if (requestingLocationPermission) {
                this.prepareLocationDialog(missingPermissions);
            } else {
                final String[] permissionsArray = missingPermissions.toArray(new String[missingPermissions.size()]);
                // The cast fails with a ClassCastException when the context is not an Activity.
                ActivityCompat.requestPermissions((Activity) this.context, permissionsArray, PERMISSION_REQUEST);
            }
        }

        return false;
    }

    public boolean isPermissionGranted(final String permission) {
        return this.isPermissionGranted(new String[]{permission}, false);
    }

    public boolean isPermissionGranted(final String[] permissions) {
        return this.isPermissionGranted(permissions, false);
    }

    public boolean isPermissionGranted(final String permission, final boolean requestPermission) {
        return this.isPermissionGranted(new String[]{permission}, requestPermission);
    }

    private void prepareLocationDialog(final @NonNull ArrayList<String> missingPermissions) {
        this.prefs = this.context.getSharedPreferences(PREF_LOCATION_PERMISSION_NAME, Activity.MODE_PRIVATE);
        boolean alreadyDisplayed = this.prefs.getBoolean(PREF_LOCATION_PERMISSION_USER_RESPONSE, false);

        // The instanceof test is false for null, so it acts as a check that no dialog has been
        // created yet.
        if (!alreadyDisplayed && !(this.locationDialog instanceof LocationPermissionDialogFragment)) {
          this.locationDialog = LocationPermissionDialogFragment.newInstance(missingPermissions);
          // Being non-cancelable, the dialog can only be dismissed through its own buttons; its
          // class name serves as the fragment tag.
          this.locationDialog.setCancelable(false);
          this.locationDialog.show(((FragmentActivity)this.context).getSupportFragmentManager(), this.locationDialog.getClass().getName());
        }
    }

}
