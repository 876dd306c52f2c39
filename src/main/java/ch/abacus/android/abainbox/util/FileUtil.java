/*
 * Opens a local file in an external viewer app. The MIME type is looked up from the file
 * extension, the file is exposed as a content URI under the files authority, and an ACTION_VIEW
 * intent carrying a read grant is started for a result. The two displayNative overloads differ in
 * where the extension comes from and in how failures are reported. canDisplayPdfNative only asks
 * whether any installed activity could view a PDF.
 */
package ch.abacus.android.abainbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;

import com.google.common.io.Files;

import java.io.File;
import java.util.List;

public class FileUtil {

    @SuppressWarnings("SameParameterValue")
    public static void displayNative(Activity activity, File file, int requestCode) {
        try {
            String guessedExtension = Files.getFileExtension(file.getName());
            // The extension is lowercased before lookup because MimeTypeMap keys are lowercase:
            // "Report.PDF" yields "pdf" and then "application/pdf".
            String extension = StringUtil.isBlank(guessedExtension) ? guessedExtension : guessedExtension.toLowerCase();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // With no registered type the user sees an error and no activity is started.
            if (StringUtil.isBlank(mimeType)) {
                WidgetUtil.showError(activity, "No mime type registered");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = ExtensibleFileProvider.getUriForFile(activity, Constants.CONTENT_AUTHORITY_FILES, file);
            intent.setDataAndType(fileUri, mimeType);
            // The viewer app runs in another process and can read the content URI only through
            // this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            WidgetUtil.showException(activity, e);
        }
    }

    /**
     * The extension comes from fileName, not from the stored file, so a file saved under another
     * name can still be typed: fileName "scan.png" gives "image/png" whatever the file on disk is
     * called.
     */
    public static void displayNative(Activity activity, File file, String fileName, int requestCode) {
        String mimeType;
        try {
            String guessedExtension = Files.getFileExtension(fileName);
            String extension = StringUtil.isBlank(guessedExtension) ? guessedExtension : guessedExtension.toLowerCase();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (StringUtil.isBlank(mimeType)) {
                WidgetUtil.showError(activity, "No mime type registered");
                return;
            }
        } catch (Exception e) {
            WidgetUtil.showException(activity, e);
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = ExtensibleFileProvider.getUriForFile(activity, Constants.CONTENT_AUTHORITY_FILES, file);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            WidgetUtil.showError(activity, activity.getString(R.string.error_unsupported_attachment));
        }
    }

    public static boolean canDisplayPdfNative(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file need not exist. It only gives the intent a data URI, so that activity matching
        // can use the scheme together with the PDF type.
        intent.setDataAndType(
                Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")),
                "application/pdf"
        );
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity could reach.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return infos.size() > 0;
    }
}
