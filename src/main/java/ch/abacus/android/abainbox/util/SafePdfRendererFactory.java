/*
 * Opens a file read-only, builds the platform PdfRenderer on its descriptor and returns an adapter
 * that forwards page count and page opening to that renderer, handing each opened page to
 * SafePdfPageV21. The renderer and descriptor share one lifetime: if the renderer cannot be built,
 * the descriptor is closed before the exception goes on, and closing the adapter closes the
 * renderer, then the descriptor.
 */
package ch.abacus.android.abainbox.util;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Opens a PDF file with the platform's renderer.
 */
public class SafePdfRendererFactory
{
    public static SafePdfRenderer create(File file) throws IOException
    {
        final ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        final PdfRenderer renderer;
        try
        {
            renderer = new PdfRenderer(descriptor);
        }
        catch (IOException | RuntimeException e)
        {
            try
            {
                descriptor.close();
            }
            catch (IOException ignored)
            {
                // the original exception is reported instead
            }
            // Rethrowing the caught exception keeps its type, so an IOException leaves through the
            // throws clause and a RuntimeException propagates unchecked.
            throw e;
        }
        return new SafePdfRenderer()
        {
            @Override
            public int getPageCount()
            {
                return renderer.getPageCount();
            }

            @Override
            public SafePdfPage openPage(int index)
            {
                return new SafePdfPageV21(renderer.openPage(index));
            }

            @Override
            public void close()
            {
                // The renderer is closed before the descriptor, and a failure closing the
                // descriptor afterwards is swallowed.
                renderer.close();
                try
                {
                    descriptor.close();
                }
                catch (IOException e)
                {
                    // the renderer is closed already
                }
            }
        };
    }
}
