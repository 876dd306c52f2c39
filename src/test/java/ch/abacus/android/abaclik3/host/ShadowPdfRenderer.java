/*
 * Replaces PdfRenderer and its Page class under Robolectric with plain Java. The constructor reads
 * the whole file, refuses anything without a %PDF header and counts page objects. openPage builds
 * Page objects whose shadow keeps only the index. close and finalize do nothing, since no native
 * document is ever opened.
 */
package ch.abacus.android.abaclik3.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.google.common.io.ByteStreams;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host side (Robolectric): the platform's PDF renderer, whose native part (pdfium) Robolectric does not run. A
 * document has as many pages as it declares page objects; each page is 200 by 200 points and renders white.
 * Registered in robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Matches /Type /Page with optional whitespace but not /Pages, because the lookahead rejects a
     * following letter. For example, a file with one /Type /Pages tree and three /Type /Page
     * objects counts 3.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    @RealObject
    private PdfRenderer real;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary stream content cannot fail
        // decoding and the ASCII markers stay findable.
        String text = new String(ByteStreams.toByteArray(new FileInputStream(input.getFileDescriptor())), StandardCharsets.ISO_8859_1);
        // Without the header the constructor fails with an IOException before any page is counted.
        if (!text.startsWith("%PDF")) throw new IOException("not a PDF document");
        for (Matcher pages = PAGE.matcher(text); pages.find(); ) pageCount++;
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Valid indexes run from 0 to pageCount - 1, so with a count of 3, openPage(3) throws.
        if (index < 0 || index >= pageCount) throw new IllegalArgumentException("Invalid page index");
        // Builds the Page through its non-public constructor, passing the real renderer as owner;
        // the ShadowPage constructor below records the index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            // Every page reports 200 by 200, whatever sizes the file declares.
            return 200;
        }

        @Implementation
        protected int getHeight() {
            return 200;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Fills the whole bitmap with white, ignoring the clip, transform and render mode.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
