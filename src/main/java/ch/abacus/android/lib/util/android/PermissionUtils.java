package ch.abacus.android.lib.util.android;

import android.content.pm.PackageManager;

/**
 * Helpers for permission request results.
 */
public final class PermissionUtils {

	private PermissionUtils() {
	}

	/**
	 * @return whether the permission is among the results and was granted
	 */
	public static boolean isGranted(String permission, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (permission.equals(permissions[i])) {
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}
}
