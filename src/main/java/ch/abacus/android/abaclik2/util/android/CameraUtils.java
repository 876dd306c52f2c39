package ch.abacus.android.abaclik2.util.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import ch.abacus.android.abaclik3.base.AbaLog;

public class CameraUtils {
    private static final String TAG = CameraUtils.class.getName();

    /**
     * Create an intent to open the system camera app with a specific URI.
     *
     * @param context Context to use
     * @param contentUri Target where the app stores the image
     * @return Returns the intent
     */
    public static Intent createSystemCameraAppIntent(Context context, Uri contentUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles the capture action, this is only logged. The intent is still returned,
        // but without the output extra.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            AbaLog.Companion.e(TAG,
                    "Failed to resolve activity: " + MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // These grants let the camera app read and write the content URI passed in.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
