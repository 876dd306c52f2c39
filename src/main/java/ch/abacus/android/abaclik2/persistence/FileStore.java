/*
 * Manages the app's files on disk: attachment and download files under named subdirectories of the
 * internal files dir, private and external cache directories, and a DiskLruCache of attachment
 * thumbnails. Thumbnail reads go through loadThumbnail or getThumbnailFile, which compare each
 * entry's stored modification time with the attachment file and drop stale or empty entries. A
 * miss is filled by decoding the attachment and writing it back with writeThumbnail. The cache
 * handle opened in the constructor is the only shared mutable state, and every cache helper
 * tolerates it being null. Paths for new files get random UUID names, but the files are not
 * created here.
 */
package ch.abacus.android.abaclik2.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik3.base.AbaLog;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * Provides access to logical files
 */
public class FileStore {

    private static final String TAG = FileStore.class.getName();

    public static final int IMAGE_QUALITY = 90;

    /**
     * Thumbnails are stored as JPEG at quality 90, and getAttachmentThumbnailFile hands out that
     * encoded file directly.
     */
    public static final int THUMBNAIL_QUALITY = 90;

    public static final Bitmap.CompressFormat THUMBNAIL_FORMAT = Bitmap.CompressFormat.JPEG;

    public static final String DOCUMENT_SUBDIR_NAME = "documents";

    public static final String DOWNLOAD_SUBDIR_NAME = "downloads";

    /**
     * A 32 MiB limit passed to DiskLruCache.open; beyond it the cache evicts the least recently
     * used entries.
     */
    private static final long DEFAULT_CACHE_STORAGE_LIMIT = 32L * 1024L * 1024L;

    /**
     * Each cache entry holds two values: index 0 is the compressed bitmap, and index 1 is the
     * source file's modification time as hex text.
     */
    private static final int THUMBNAIL_CACHE_STREAMS = 2;

    private static final int THUMBNAIL_CACHE_ENTRY_DATA_STREAM = 0;

    private static final int THUMBNAIL_CACHE_ENTRY_METADATA_STREAM = 1;

    private final Context context;

    private final File storageDir;

    private final File thumbnailCacheDir;

    /**
     * Stays null when opening the cache fails. Every cache helper then does nothing, so thumbnails
     * are decoded again on each request.
     */
    private DiskLruCache thumbnailCache;

    /**
     * Creates the documents directory under the files dir and a .thumbnails directory under the
     * cache dir, then opens the cache there. An IOException from opening is logged, not thrown.
     */
    public FileStore(Context context) {
        this.context = context;
        storageDir = getPrivateSubDir(DOCUMENT_SUBDIR_NAME);
        thumbnailCacheDir = getPrivateCacheDir(".thumbnails");
        try {
            thumbnailCache = DiskLruCache.open(thumbnailCacheDir, 85 /* appversion*/, THUMBNAIL_CACHE_STREAMS, DEFAULT_CACHE_STORAGE_LIMIT);
        } catch (IOException e) {
            AbaLog.Companion.e(TAG, "Failed to open thumbnail cache : " + thumbnailCacheDir, e);
        }
    }

    public File getStorageDir() {
        return storageDir;
    }

    /**
     * Resolves a path relative to the documents directory without checking that the file exists; a
     * null path gives null. The directory is looked up, and created if missing, on every call.
     */
    public File getAttachmentFile(String relativePath) {
        File directory = getPrivateSubDir(DOCUMENT_SUBDIR_NAME);
        return relativePath != null ? new File(directory, relativePath) : null;
    }

    public File getDownloadFile(String relativePath) {
        File directory = getPrivateSubDir(DOWNLOAD_SUBDIR_NAME);
        return relativePath != null ? new File(directory, relativePath) : null;
    }

    /**
     * Builds a random name in the documents directory. The extension is appended as given, so
     * callers pass the dot, for example ".jpg". No file is created.
     */
    public File newAttachmentFile(String extension) {
        StringBuilder sb = new StringBuilder();
        sb.append(UUID.randomUUID().toString());
        if (extension != null) {
            sb.append(extension);
        }
        return getAttachmentFile(sb.toString());
    }

    /**
     * Random name under downloads, with no extension; nothing is created on disk.
     */
    public File newDownloadFile() {
        return getDownloadFile(UUID.randomUUID().toString());
    }

    /**
     * Uses the attachment's stored relative path; a null attachment or null path gives null.
     */
    public File getAttachmentFile(final Attachment attachment) {
        return attachment != null ? getAttachmentFile(attachment.getFile()) : null;
    }

    /**
     * Returns a fresh cached thumbnail if there is one. Otherwise it decodes the attachment
     * through ImageUtils at the requested size, passing decodeCanvas on, and stores the result.
     * The attachment must not be null, because the cache key is built from it before any check. A
     * failed cache write is only logged, so the decoded bitmap is still returned.
     */
    public Bitmap getAttachmentThumbnail(final Attachment attachment, final int requestedWidth, final int requestedHeight, final Bitmap decodeCanvas) throws IOException {
        final File attachmentFile = getAttachmentFile(attachment);
        final String thumbnailCacheKey = createThumbnailCacheKey(attachment, requestedWidth, requestedHeight);
        if (attachmentFile != null) {
            Bitmap thumbnail = loadThumbnail(attachmentFile, thumbnailCacheKey);
            if (thumbnail == null) {
                //TODO: if we'd store rotation metadata along with the cache entry,
                // then we wouldn't need to rotate the image just to read the image size
                thumbnail = ImageUtils.createBitmap(attachmentFile, requestedWidth, requestedHeight, false, decodeCanvas);
                if (thumbnail != null) {
                    try {
                        writeThumbnail(attachmentFile, thumbnailCacheKey, thumbnail);
                    } catch (Exception e) {
                        AbaLog.Companion.e(TAG, "Failed to write cache entry", e);
                    }
                }
            }
            return thumbnail;
        } else {
            // Reached when the attachment has no file path; any thumbnail cached under this key is
            // dropped.
            AbaLog.Companion.e(TAG, "file does not exist: " + attachment.getFile());
            removeThumbnail(thumbnailCacheKey);
            return null;
        }
    }

    /**
     * Works like getAttachmentThumbnail but returns the cache's data file for the entry, for
     * callers that need a path. After a miss it encodes a new thumbnail and looks the entry up
     * again. If that write failed, the second lookup finds nothing and null is returned.
     */
    public File getAttachmentThumbnailFile(final Attachment attachment, final int requestedWidth, final int requestedHeight) throws IOException {
        final File attachmentFile = getAttachmentFile(attachment);
        final String thumbnailCacheKey = createThumbnailCacheKey(attachment, requestedWidth, requestedHeight);
        if (attachmentFile != null) {
            File thumbnailFile = getThumbnailFile(attachmentFile, thumbnailCacheKey);
            if (thumbnailFile == null) {
                final Bitmap bitmap = ImageUtils.createBitmap(attachmentFile, requestedWidth, requestedHeight, false, null);
                if (bitmap != null) {
                    try {
                        writeThumbnail(attachmentFile, thumbnailCacheKey, bitmap);
                    } catch (Exception e) {
                        AbaLog.Companion.e(TAG, "Failed to write cache entry", e);
                    }
                    thumbnailFile = getThumbnailFile(attachmentFile, thumbnailCacheKey);
                }
            }
            return thumbnailFile;
        } else {
            AbaLog.Companion.e(TAG, "file does not exist: " + attachment.getFile());
            removeThumbnail(thumbnailCacheKey);
            return null;
        }
    }

    /**
     * Reads a bitmap from the cache
     * @param attachmentFile file which is used to get the current modification time to determine whether it is still up to date
     * @param thumbnailCacheKey entry key
     * @return bitmap
     * @throws IOException
     */
    private Bitmap loadThumbnail(final File attachmentFile, final String thumbnailCacheKey) throws IOException {
        // An entry is fresh only if its stored time is at or after the file's current
        // lastModified. For example, an entry written at 1000 for a file later changed at 2000 is
        // stale and removed. An empty data stream also removes the entry, while a stream that
        // fails to decode returns null but keeps it.
        if (thumbnailCache != null && thumbnailCacheKey != null) {
            final DiskLruCache.Snapshot snapshot = thumbnailCache.get(thumbnailCacheKey);
            if (snapshot != null) {
                try {
                    //check document modification time to establish whether the thumbnail is up to date
                    final Long currModifTime = mtimeFromString(snapshot.getString(THUMBNAIL_CACHE_ENTRY_METADATA_STREAM));
                    final boolean thumbnailUpToDate = currModifTime != null && currModifTime >= attachmentFile.lastModified();
                    if (thumbnailUpToDate) {
                        //if ok - check data stream then
                        if (snapshot.getLength(THUMBNAIL_CACHE_ENTRY_DATA_STREAM) > 0) {
                            //load the bitmap and return it
                            final Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(THUMBNAIL_CACHE_ENTRY_DATA_STREAM));
                            if (bitmap != null) {
                                return bitmap;
                            }
                        } else {
                            AbaLog.Companion.e(TAG, "Thumbnail stream is empty for document:" + attachmentFile);
                            removeThumbnail(thumbnailCacheKey);
                        }
                    } else {
                        AbaLog.Companion.e(TAG, "Thumbnail was out of date, date=" + (currModifTime != null ? new Date(currModifTime) : null) + ", document=" + attachmentFile);
                        removeThumbnail(thumbnailCacheKey);
                    }

                } finally {
                    // The snapshot holds open streams on the entry's files, so it is closed on
                    // every path, including after removal.
                    snapshot.close();
                }
            }
        }
        return null;
    }

    /**
     *
     * @param attachmentFile file which is used to get the current modification time to determine whether it is still up to date
     * @param thumbnailCacheKey entry key
     * @return the thumbnail file or null
     * @throws IOException
     */
    private File getThumbnailFile(final File attachmentFile, final String thumbnailCacheKey) throws IOException {
        // Applies the same freshness and empty-stream checks as loadThumbnail but decodes nothing.
        // The returned path follows DiskLruCache's naming for a committed entry file: the key, a
        // dot and the stream index.
        if (thumbnailCache != null && thumbnailCacheKey != null) {
            final DiskLruCache.Snapshot snapshot = thumbnailCache.get(thumbnailCacheKey);
            if (snapshot != null) {
                try {
                    //check document modification time to establish whether the thumbnail is up to date
                    final Long currModifTime = mtimeFromString(snapshot.getString(THUMBNAIL_CACHE_ENTRY_METADATA_STREAM));
                    final boolean thumbnailUpToDate = currModifTime != null && currModifTime >= attachmentFile.lastModified();
                    if (thumbnailUpToDate) {
                        //if ok - check data stream then
                        if (snapshot.getLength(THUMBNAIL_CACHE_ENTRY_DATA_STREAM) > 0) {
                            //return the file
                            return new File(thumbnailCacheDir, thumbnailCacheKey + "." + THUMBNAIL_CACHE_ENTRY_DATA_STREAM);
                        } else {
                            AbaLog.Companion.e(TAG, "Thumbnail stream is empty for document:" + attachmentFile);
                            removeThumbnail(thumbnailCacheKey);
                        }
                    } else {
                        AbaLog.Companion.e(TAG, "Thumbnail was out of date, date=" + (currModifTime != null ? new Date(currModifTime) : null) + ", document=" + attachmentFile);
                        removeThumbnail(thumbnailCacheKey);
                    }

                } finally {
                    snapshot.close();
                }
            }
        }
        return null;
    }

    /**
     * Stores a given bitmap under a key built from the bitmap's own width and height, so the
     * getters find it only when asked for exactly that size. Neither the attachment nor the bitmap
     * may be null.
     */
    public void setAttachmentThumbnail(Attachment attachment, Bitmap bitmap) throws IOException {
        final File attachmentFile = getAttachmentFile(attachment);
        final String thumbnailCacheKey = createThumbnailCacheKey(attachment, bitmap.getWidth(), bitmap.getHeight());
        if (attachmentFile != null) {
            writeThumbnail(attachmentFile, thumbnailCacheKey, bitmap);
        } else {
            AbaLog.Companion.e(TAG, "file does not exist: " + attachment.getFile());
            removeThumbnail(thumbnailCacheKey);
        }
    }

    /**
     * Returns true once an entry is committed. edit yields null while another edit of the same key
     * is open, and then nothing is written. The time is set and the entry committed only after
     * compression succeeded. Otherwise, or on an exception, abortUnlessCommitted in the finally
     * block discards the half-written entry.
     */
    private boolean writeThumbnail(final File attachmentFile, final String thumbnailCacheKey, final Bitmap bitmap) throws IOException {
        if (thumbnailCache != null && thumbnailCacheKey != null) {
            final DiskLruCache.Editor editor = thumbnailCache.edit(thumbnailCacheKey);
            if (editor != null) {
                try {
                    final OutputStream os = editor.newOutputStream(THUMBNAIL_CACHE_ENTRY_DATA_STREAM);
                    boolean compress;
                    try {
                        compress = bitmap.compress(THUMBNAIL_FORMAT, THUMBNAIL_QUALITY, os);
                    } finally {
                        // The data stream is closed before the entry is committed or aborted, even
                        // when compress throws.
                        os.close();
                    }
                    if (compress) {
                        // Records the source file's modification time at write time; readers
                        // compare against it to detect later changes to the attachment.
                        editor.set(THUMBNAIL_CACHE_ENTRY_METADATA_STREAM, mtimeToString(attachmentFile.lastModified()));
                        editor.commit();
                        return true;
                    }
                } finally {
                    editor.abortUnlessCommitted();
                }
            }
        }
        return false;
    }

    /**
     * Returns false when there is no cache or no key; otherwise returns whether DiskLruCache
     * removed an entry.
     */
    private boolean removeThumbnail(String cacheKey) throws IOException {
        if (thumbnailCache != null && cacheKey != null) {
            return thumbnailCache.remove(cacheKey);
        }
        return false;
    }

    /**
     * Parses the hex text written by mtimeToString; null or malformed text gives null, which
     * readers treat as stale.
     */
    private static Long mtimeFromString(String mtimeSrc) {
        if (mtimeSrc != null) {
            try {
                return Long.parseLong(mtimeSrc, 16);
            } catch (NumberFormatException nfe) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A null time would be written as Long.MIN_VALUE, hex 8000000000000000. parseLong with radix
     * 16 rejects that as out of range, so such an entry reads back as stale.
     */
    private static String mtimeToString(Long mtime) {
        return Long.toHexString(mtime != null ? mtime : Long.MIN_VALUE);
    }

    /**
     * Builds the key from id, addition time and size, all in lowercase hex: id 26, added at 4096
     * ms, 200 by 150 gives 1a_1000_c8x96, which stays within DiskLruCache's allowed key
     * characters. A null id or addition time gives a null key, which every cache helper skips.
     * Because size is part of the key, each requested size is a separate entry.
     */
    private String createThumbnailCacheKey(Attachment attachment, int thumbnailWidth, int thumbnailHeight) {
        return attachment.getId() != null && attachment.getAddedAt() != null ? Long.toHexString(attachment.getId()) + "_" + Long.toHexString(attachment.getAddedAt().getTime()) + "_" + Integer.toHexString(thumbnailWidth) + "x" + Integer.toHexString(thumbnailHeight) : null;
    }

    /**
     *
     * @param attachment
     * @return true if file was deleted
     */
    public boolean deleteAttachmentFile(Attachment attachment) {
        // Returns false without deleting when the attachment has no path, the file is missing or
        // it is not a regular file. The last two cases and a failed delete are logged. Cached
        // thumbnails of the attachment are left in place.
        final File file = getAttachmentFile(attachment);
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            AbaLog.Companion.e(TAG, "Attachment file does not exist: " + file);
            return false;
        }
        if (!file.isFile()) {
            AbaLog.Companion.e(TAG, "Attachment file is not a regular file: " + file);
            return false;
        }
        if (!file.delete()) {
            AbaLog.Companion.e(TAG, "Failed to delete attachment file: " + file);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the named directory under the internal files dir if needed. After logging, it
     * returns null when the files dir is missing or mkdirs fails.
     */
    public File getPrivateSubDir(String dirInPrivateDir) {
        File parentDir = context.getFilesDir();
        if (parentDir != null && parentDir.exists()) {
            File dir = new File(parentDir, dirInPrivateDir);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    AbaLog.Companion.e(TAG, "Subdirectory could not be created: " + dir);
                    return null;
                }
            }
            return dir;
        } else {
            AbaLog.Companion.e(TAG, "Parent directory does not exist: " + parentDir);
            return null;
        }
    }

    /**
     * getExternalCacheDir returns null when shared storage is unavailable, and createSubDir then
     * logs and returns null.
     */
    public File getPublicCacheDir(String subdirName) {
        // we assume this dir should be world readable and world writable
        return createSubDir(context.getExternalCacheDir(), subdirName, true);
    }

    /**
     * Subdirectory of the internal cache dir, created without widening its permissions.
     */
    public File getPrivateCacheDir(String dirInCacheDir) {
        return createSubDir(context.getCacheDir(), dirInCacheDir, false);
    }

    /**
     * Places per-account caches under account/<id>/, and a null relative path gives that account
     * directory itself. Throws for a null account or an account without an id.
     */
    public File getPrivateAccountCacheDir(AbaCliKAccount account, String relativePath) {
        Objects.requireNonNull(account);
        if (account.getId() == null) {
            throw new IllegalArgumentException();
        }
        return getPrivateCacheDir("account/" + account.getId() + "/" + (relativePath == null ? "" : relativePath));
    }

    /**
     * A failure to set world permissions is logged, but the directory is still returned; only a
     * missing parent or a failed mkdirs returns null.
     */
    private static File createSubDir(File parentDir, String subdirName, boolean worldWritable) {
        if (parentDir != null && parentDir.exists()) {
            File dir = new File(parentDir, subdirName);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    AbaLog.Companion.e(TAG, "Subdirectory could not be created: " + dir);
                    return null;
                }
            }
            if (worldWritable) {
                if (!dir.setWritable(true, false)) {
                    AbaLog.Companion.e(TAG, "Failed to set subdirectory world writable: " + dir);
                }
                if (!dir.setReadable(true, false)) {
                    AbaLog.Companion.e(TAG, "Failed to set subdirectory world readable: " + dir);
                }
            }
            return dir;
        } else {
            AbaLog.Companion.e(TAG, "Parent directory does not exist: " + parentDir);
            return null;
        }
    }

    /**
     * Picks a random name in the cache's temp directory. It tries up to 10 names until one is not
     * an existing regular file, and throws RuntimeException if all 10 are taken. The file itself
     * is not created, and the extension is appended as given, dot included.
     */
    public File getTempFile(String extension) {
        File dir = getPrivateCacheDir("temp");
        int retries = 10;
        File file = null;
        for (int i = 0; i < retries; i++) {
            file = new File(dir, UUID.randomUUID().toString() + extension);
            if (!file.isFile()) {
                break;
            }
            file = null;
        }
        if (file == null) {
            throw new RuntimeException("Failed to create temp file");
        }
        return file;
    }
}
