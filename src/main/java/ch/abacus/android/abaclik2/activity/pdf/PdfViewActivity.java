/*
 * Shows PDF documents, either in this activity, which hosts a PdfFragment, or by handing them to
 * an external viewer app. The static openPdfViewer overloads pick the route: hasInternalPdfViewer
 * needs both the constant flag and Lollipop or newer, and since the flag is false the external
 * branches are the ones that run. createIntent packs the title, theme, start page and either a
 * File or a Uri into extras. onCreate reads them back to build the fragment, preferring the File
 * when both are present.
 */
package ch.abacus.android.abaclik2.activity.pdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentTransaction;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.common.io.Files;
import com.google.common.net.MediaType;

import java.io.File;

public class PdfViewActivity extends AbaCliKActivity
{
    //#################################################################################################
    // constants

    public static final boolean USE_INTERNAL_PDF_VIEWER = false;
    public static final int RESULT_CODE_UNEXPECTED_ERROR = 1;

    // TAGS & KEYS
    private static final String TAG = PdfViewActivity.class.getName();
    /**
     * Keys are prefixed with the fully qualified class name so they cannot clash with extras that
     * other components put on the same intent.
     */
    private static final String EXTRA_TITLE = TAG + ":title";
    private static final String EXTRA_FILE = TAG + ":file";
    private static final String EXTRA_URI = TAG + ":uri";
    private static final String EXTRA_PAGE_INDEX = TAG + ":index";


    //#################################################################################################
    // static methods

    public static Intent createIntent(final Context context, final String title, final File file, final int theme, final int startPageIndex)
    {
        Intent intent = new Intent(context, PdfViewActivity.class);
        // The PDF MIME type set here is read back by getMediaType in onCreate and handed to the
        // fragment.
        intent.setType(MediaType.PDF.toString());

        intent.putExtra(ActivityUtils.EXTRA_THEME, theme);
        // Stored as a Serializable and recovered by getFile; only one of file or uri is set per
        // intent, and onCreate falls back to the uri when this is absent.
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_PAGE_INDEX, startPageIndex);
        intent.putExtra(EXTRA_TITLE, title);

        return intent;
    }

    public static Intent createIntent(final Context context, final String title, final Uri uri, final int theme, final int startPageIndex)
    {
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.setType(MediaType.PDF.toString());

        intent.putExtra(ActivityUtils.EXTRA_THEME, theme);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_PAGE_INDEX, startPageIndex);
        intent.putExtra(EXTRA_TITLE, title);

        return intent;
    }

    /**
     * Falls back from the in-app viewer to a native viewer when FileUtil reports one, and shows an
     * error message when neither is available.
     */
    public static void openPdfViewer(final Activity activity, final String title, final File file, final int theme, final int requestCode, final int startPageIndex)
    {
        if (hasInternalPdfViewer())
        {
            activity.startActivityForResult(createIntent(activity, title, file, theme, startPageIndex), requestCode);
            ViewUtil.applyTransitionsDrillDown(activity);
        }
        else if (FileUtil.canDisplayPdfNative(activity))
        {
            final String fileName = file.getName();
            final String extension = Files.getFileExtension(fileName);
            // A name without any extension gets ".pdf" appended, so "report" is displayed as
            // "report.pdf"; any existing extension is kept, so "scan.tmp" stays as is.
            final String displayName = StringUtil.isBlank(extension) ? fileName + ".pdf" : fileName;
            FileUtil.displayNative(activity, file, displayName, requestCode);
        }
        else
        {
            WidgetUtil.showError(activity, activity.getString(R.string.error_unsupported_attachment_pdf));
        }
    }

    /**
     * Unlike the File overload, this one makes no canDisplayPdfNative check up front; it relies on
     * ActivityNotFoundException to detect that no app can view the document.
     */
    public static void openPdfViewer(final Activity activity, final String title, final Uri uri, final int theme, final int requestCode, final int startPageIndex)
    {
        if (hasInternalPdfViewer())
        {
            activity.startActivityForResult(createIntent(activity, title, uri, theme, startPageIndex), requestCode);
            ViewUtil.applyTransitionsDrillDown(activity);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Grants the receiving viewer read access to the uri, which it needs to open content
            // uris owned by this app.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            try
            {
                activity.startActivityForResult(intent, requestCode);
            }
            catch (final ActivityNotFoundException e)
            {
                AbaLog.Companion.e(TAG, "failed to open file", e);
                WidgetUtil.showError(activity, activity.getString(R.string.error_unsupported_attachment_pdf));
            }
        }
    }

    public static boolean isPdfFile(final String filename)
    {
        String fileExtension = Files.getFileExtension(filename);
        if (!StringUtil.isBlank(fileExtension))
        {
            // Lower-casing lets "FILE.PDF" resolve the same as "file.pdf" in the MimeTypeMap
            // lookup.
            fileExtension = fileExtension.toLowerCase();
        }
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        // An extension with no known MIME type gives null and therefore false.
        return mimeType != null && MediaType.parse(mimeType).is(MediaType.PDF);
    }


    //#################################################################################################
    // lifecycle

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!StringUtil.isBlank(title))
        {
            // A blank or missing title keeps the activity's default title.
            setTitle(title);
        }

        PdfFragment fragment;
        File file = getFile();
        if (file != null)
        {
            // A fragment is built on every create, but it is only added below when there is no
            // saved state.
            fragment = PdfFragment.newInstance(file, getMediaType(), getStartPageIndex());
        }
        else
        {
            fragment = PdfFragment.newInstance(getUri(), getMediaType(), getStartPageIndex());
        }

        // After recreation the fragment manager restores the fragment it already had; adding again
        // here would stack a second PdfFragment in the container.
        if (savedInstanceState == null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);

            transaction.commit();
        }
    }

    //#################################################################################################
    // getters & setters

    private File getFile()
    {
        return (File) getIntent().getSerializableExtra(EXTRA_FILE);
    }

    private Uri getUri()
    {
        return getIntent().getParcelableExtra(EXTRA_URI);
    }

    private int getStartPageIndex()
    {
        // Defaults to the first page, index 0, when the extra is missing.
        return getIntent().getIntExtra(EXTRA_PAGE_INDEX, 0);
    }

    private String getMediaType()
    {
        return getIntent().getType();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.pdf_view_activity;
    }

    public static boolean hasInternalPdfViewer()
    {
        // With USE_INTERNAL_PDF_VIEWER false, this always returns false, whatever the SDK level.
        return USE_INTERNAL_PDF_VIEWER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
