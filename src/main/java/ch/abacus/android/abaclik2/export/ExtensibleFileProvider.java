package ch.abacus.android.abaclik2.export;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider: content URIs for files it shares with other apps.
 */
public class ExtensibleFileProvider extends FileProvider {

    public static Uri getUriForFile(@NonNull Context context, @NonNull String authority, @NonNull File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
