/*
 * Opens the PDF from a file path or a content Uri when the view is created, keeps the file
 * descriptor and PdfRenderer open while the view exists, and closes both in onDestroyView. A
 * ViewPager adapter renders each page to a bitmap at the pager's width when the page is
 * instantiated. A page listener keeps the 'n / total' label in step with the selected page. If the
 * document cannot be opened, the view is returned without an adapter.
 */
package ch.abacus.android.abaclik2.activity.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ch.abacus.android.abaclik2.databinding.FragmentPdfViewBinding;
import ch.abacus.android.abaclik2.databinding.PdfPageBinding;
import ch.abacus.android.abaclik3.base.AbaLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Shows a PDF page by page (pages turn vertically), with the page number over it.
 */
public class PdfFragment extends Fragment {

    private static final String TAG = PdfFragment.class.getName();
    private static final String ARG_FILE = "file";
    private static final String ARG_URI = "uri";
    private static final String ARG_MEDIA_TYPE = "mediaType";
    private static final String ARG_START_PAGE = "startPage";

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private FragmentPdfViewBinding binding;

    public static PdfFragment newInstance(File file, String mediaType, int startPage) {
        return newInstance(ARG_FILE, file.getPath(), mediaType, startPage);
    }

    public static PdfFragment newInstance(Uri uri, String mediaType, int startPage) {
        return newInstance(ARG_URI, uri.toString(), mediaType, startPage);
    }

    /**
     * Exactly one of the file and uri keys is set, and onCreateView uses it to choose how to open
     * the source.
     */
    private static PdfFragment newInstance(String sourceKey, String source, String mediaType, int startPage) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putString(sourceKey, source);
        args.putString(ARG_MEDIA_TYPE, mediaType);
        args.putInt(ARG_START_PAGE, startPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentPdfViewBinding.inflate(inflater, container, false);
        try {
            Bundle args = requireArguments();
            // A file path takes precedence; otherwise the uri string is parsed and opened
            // read-only through the content resolver.
            descriptor = args.getString(ARG_FILE) != null
                    ? ParcelFileDescriptor.open(new File(args.getString(ARG_FILE)), ParcelFileDescriptor.MODE_READ_ONLY)
                    : requireContext().getContentResolver().openFileDescriptor(Uri.parse(args.getString(ARG_URI)), "r");
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            AbaLog.Companion.e(TAG, "Cannot open PDF", e);
            return binding.getRoot();
        }
        binding.pdfPager.setAdapter(new PageAdapter());
        binding.pdfPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
            }
        });
        // Clamps the requested page into range: with 3 pages, 7 becomes 2 and -4 becomes 0.
        int startPage = Math.max(0, Math.min(requireArguments().getInt(ARG_START_PAGE), renderer.getPageCount() - 1));
        binding.pdfPager.setCurrentItem(startPage, false);
        showPageNumber(startPage);
        return binding.getRoot();
    }

    private void showPageNumber(int position) {
        // Positions are 0-based, so position 0 is shown as '1 / total'.
        binding.pageCount.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, renderer.getPageCount()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The renderer is closed before the descriptor it reads from, and both are set to null so
        // that a later view starts fresh.
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                AbaLog.Companion.e(TAG, "Cannot close PDF", e);
            }
            descriptor = null;
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero while no renderer is open.
            return renderer != null ? renderer.getPageCount() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page's root view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PdfPageBinding page = PdfPageBinding.inflate(LayoutInflater.from(container.getContext()), container, false);
            // Before layout the container width may be 0, and render then falls back to the page's
            // own width.
            page.attachmentView.setImageBitmap(render(position, container.getWidth()));
            container.addView(page.getRoot());
            return page.getRoot();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Renders a page on white at the given width (the page's own width when unknown).
     */
    private Bitmap render(int index, int width) {
        // The try block closes the page once it is drawn; PdfRenderer allows only one open page at
        // a time.
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            int targetWidth = width > 0 ? width : page.getWidth();
            // Keeps the aspect ratio: a 600×800 page at width 1080 becomes 1080×1440. The two max
            // guards prevent a division by zero and a zero-height bitmap.
            int targetHeight = Math.max(1, page.getHeight() * targetWidth / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            // A new bitmap is transparent, so it is filled with white before the page is drawn.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }
}
