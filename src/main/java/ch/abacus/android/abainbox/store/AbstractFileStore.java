package ch.abacus.android.abainbox.store;

import android.content.Context;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.FileUtils;

import com.google.common.base.Verify;
import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Simple implementation of a file storage service used to store files belonging to an account.
 * Create instances of this class for each "file category" (ex. incoming files, outgoing files, etc).
 * <p/>
 * Files are stored in the application sandbox / file system, i.e., private and hidden from the user.
 */
public class AbstractFileStore
{
    /**
     * prefix directory name (not path name)
     */
    public static final String ROOT_DIR_NAME = "ess";

    private static final String TAG = AbstractFileStore.class.getSimpleName();

    private final Context mContext;
    private final String mName;

    // C'tor

    public AbstractFileStore(Context context, String categoryName)
    {
        mContext = context;
        mName = categoryName;
    }


    // Internal

    /**
     * Get the name for a private sub directory. This method will create the sub directory, if it does not exist yet.
     *
     * @return the subdir, or <tt>null</tt> if it could not be created
     */
    private File getPrivateSubDir(String subDirName)
    {
        File privateDir = mContext.getFilesDir();
        if (privateDir == null || !privateDir.exists())
        {
            AbaLog.Companion.e(TAG, "Parent directory does not exist: " + privateDir);
            return null;
        }

        File subDir = new File(privateDir, subDirName);
        // An existing directory is accepted as it is. Otherwise the whole path is created, and a
        // failure is reported as null.
        if (!subDir.isDirectory() && !subDir.mkdirs())
        {
            AbaLog.Companion.e(TAG, "Subdirectory could not be created: " + subDir);
            return null;
        }

        return subDir;
    }


    /**
     * @see #getPrivateSubDir(String)
     */
    private File getDirectory(AbaCliKAccount account)
    {
        return getPrivateSubDir(ROOT_DIR_NAME + '/' + account.getId() + '/' + mName);
    }


    // Public

    /**
     * Delete all files belonging to an account.
     *
     * @param account
     *         account that is deleted
     */
    public void deleteAllDataForAccount(AbaCliKAccount account)
    {
        File data = getDirectory(account);
        if (!data.exists())
        {
            return;
        }

        // Deletion can fail partway, so the directory is checked again afterwards. A failure is
        // only logged and not reported to the caller.
        FileUtils.deleteRecursive(data);

        if (data.exists())
        {
            AbaLog.Companion.w(TAG, "Could not delete data for account: " + data);
        }
    }


    /**
     * Store binary data to disk. This is same as writing a file to the file system, with the small
     * exception, that a file name is generated, unique within this category.
     *
     * @param account
     *         account for which to store the data.
     * @param data
     *         binary data to write to the file
     *
     * @return the file object. Use this object to get that file path or URI
     */
    public File storeData(AbaCliKAccount account, byte[] data)
    {
        try
        {
            Verify.verifyNotNull(data);
            Verify.verify(data.length > 0);

            // The random UUID is the file name. This keeps names unique within the category
            // without checking for existing files.
            String uuid = UUID.randomUUID().toString();

            File dir = getDirectory(account);

            if (!dir.exists())
            {
                if (!dir.mkdirs())
                {
                    throw new IOException("Could not create " + dir);
                }
            }

            File file = new File(dir, uuid);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try
            {
                out.write(data);
            }
            finally
            {
                out.close();
            }

            return file;
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Get a file for a given file and account id. This implementation does not verify if the file exists.
     */
    public File getFile(AbaCliKAccount account, String fileName)
    {
        return new File(getDirectory(account), fileName);
    }


    /**
     * Read a binary file for a given file and account id.
     *
     * @return null if the file does not exist.
     */
    public byte[] readFile(AbaCliKAccount account, String fileName)
    {

        File file = new File(getDirectory(account), fileName);
        if (!file.exists())
        {
            return null;
        }

        try
        {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try
            {
                return ByteStreams.toByteArray(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Delete a file belonging to an account.
     *
     * @return true, if the file was deleted or didn't exist. False if it failed to delete.
     */
    public boolean delete(AbaCliKAccount account, String fileName)
    {
        File file = new File(getDirectory(account), fileName);

        // A missing file counts as deleted, so repeating the call is harmless.
        return !file.exists() || file.delete();
    }
}
