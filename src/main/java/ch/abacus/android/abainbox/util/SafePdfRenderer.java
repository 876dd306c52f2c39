package ch.abacus.android.abainbox.util;

/**
 * Renders the pages of a PDF file.
 */
public interface SafePdfRenderer
{
    int getPageCount();

    SafePdfPage openPage(int index);

    void close();
}
