/*
 * Reads single entries out of a ZIP archive held in memory. Each read opens a fresh stream over
 * the same byte array and scans entries until a name matches. As a result, content.json and the
 * entries it names can be read in any order and any number of times.
 */
package ch.abacus.android.abainbox.activities.peng;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the resource of a process step: a ZIP archive with "content.json" ({@link PdzContent})
 * and the entries it names.
 */
public class PdzReader
{
    public static final String CONTENT = "content.json";

    private final byte[] m_Data;

    public PdzReader(byte[] data)
    {
        m_Data = data;
    }

    private byte[] readEntry(String name) throws IOException
    {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(m_Data)))
        {
            // The first entry with exactly the same name wins. Names are case-sensitive and
            // include any directory path inside the archive.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                if (entry.getName().equals(name))
                {
                    // Reads only the current entry's bytes, because ZipInputStream reports end of
                    // stream at the end of each entry.
                    return ByteStreams.toByteArray(zip);
                }
            }
        }
        throw new IOException("No entry " + name + " in the process resource");
    }

    public PdzContent readContent(Gson gson) throws IOException
    {
        return gson.fromJson(new String(readEntry(CONTENT), StandardCharsets.UTF_8), PdzContent.class);
    }

    /**
     * @return the JSON text of the step's user interface description
     */
    public String readMobileUI(PdzContent content)
    {
        try
        {
            // If mobileUI is null or names no entry, nothing matches. The resulting IOException
            // comes out wrapped in an unchecked IllegalStateException.
            return new String(readEntry(content.mobileUI), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the named entry into the file.
     */
    public void readContent(String name, File target) throws IOException
    {
        try (OutputStream out = new FileOutputStream(target))
        {
            out.write(readEntry(name));
        }
    }
}
