/*
 * Streams the content behind a Uri into a destination file and checks for cancellation between 8
 * KB chunks. When a positive size limit is exceeded, it then halves the decoded image repeatedly
 * and rewrites the file as JPEG. The try block closes both streams before the size is checked, so
 * destination.length() sees the complete copy.
 */
package ch.abacus.android.abaclik2.activity.item.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

/**
 * Copies a picked or shared file into an attachment file. An image larger than the allowed size is
 * stored again as a smaller JPEG until it fits.
 */
public class CreateAttachmentTask extends BaseTask<File> {

    private final Uri source;
    private final File destination;
    /**
     * Zero or a negative value means no limit, and no shrinking is done.
     */
    private final long maxFileSize;

    public CreateAttachmentTask(Context context, Uri source, File destination, long maxFileSize) {
        super(context);
        this.source = source;
        this.destination = destination;
        this.maxFileSize = maxFileSize;
    }

    @Override
    public File execute(TaskCallbacks callbacks) throws Exception {
        try (InputStream in = getContext().getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            if (in == null) {
                throw new IOException("cannot read " + source);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (callbacks.isCancelled()) {
                    // Aborts in the middle of the copy; whatever was already written stays in the
                    // destination file.
                    throw new CancellationException();
                }
                out.write(buffer, 0, n);
            }
        }
        if (maxFileSize > 0 && destination.length() > maxFileSize) {
            shrinkImage();
        }
        return destination;
    }

    /**
     * Halves the image until the JPEG fits; a file that is no image is left as it is.
     */
    private void shrinkImage() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(destination.getPath());
        // Stops once the file fits or a side is down to 1 pixel; e.g. 4000×3000 becomes 2000×1500,
        // then 1000×750, and the whole file is rewritten each time.
        while (bitmap != null && destination.length() > maxFileSize && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            // The larger bitmap is freed before the smaller one replaces it, so at most two
            // bitmaps exist at once.
            bitmap.recycle();
            bitmap = smaller;
            try (OutputStream out = new FileOutputStream(destination)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
        }
    }
}
