/*
 * Copies the PDF named in the PDZ content into a temporary file in the activity's cache directory
 * and opens it with a SafePdfRenderer. It then shows one page at a time as a bitmap in a
 * TouchImageView, with previous and next buttons. initializeView must open the renderer before
 * showPage runs, and showPage keeps at most one page open by closing the old one first. The shown
 * page index goes into the saved instance state and comes back on recreation. On detach, the page
 * and renderer are closed and the temporary file is deleted.
 */
package ch.abacus.android.abainbox.activities.peng.showpdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.util.SafePdfPage;
import ch.abacus.android.abainbox.util.SafePdfRenderer;
import ch.abacus.android.abainbox.util.SafePdfRendererFactory;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.widget.TouchImageView;

import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.koin.java.KoinJavaComponent;

public class ShowPdfFragment extends BaseProcessActivityFragment {

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_pdf_viewer_image)
    TouchImageView m_ImageView;

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_show_pdf_button_previous)
    Button m_ButtonPrevious;

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_show_pdf_button_next)
    Button m_ButtonNext;

    @BindView(ch.abacus.android.abaclik2.R.id.fragment_show_pdf_layout_buttons)
    ViewGroup m_LayoutButtons;

    private static final String TAG = ShowPdfFragment.class.getSimpleName();
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";
    AbaCliKAccountManager m_AbaClikAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);

    private SafePdfRenderer m_PdfRenderer;
    private File m_PdfFile;
    /**
     * The single page currently open; it is replaced in showPage, closed in closeRenderer, and its
     * index feeds the buttons and the saved state.
     */
    private SafePdfPage m_CurrentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_pdf, container, false);
    }

    @Override
    protected void initializeView(View view, Gson gson, PdzContent pdzContent, PdzReader reader, Bundle savedInstanceState) {
        // Example: "invoice.pdf" gives extension "pdf" and name "invoice", while "ab" gives the
        // default extension and the name "ab___".
        String resourceName = pdzContent.pdf;
        String extension = Files.getFileExtension(resourceName);
        // A name without an extension still gets a ".pdf" suffix, so the temporary file always has
        // an extension.
        if (StringUtil.isBlank(extension)) {
            extension = "pdf";
        }
        // Files.getFileExtension returns the extension without its dot, but createTempFile appends
        // the suffix as given.
        extension = "." + extension;
        String name = Files.getNameWithoutExtension(resourceName);
        if (name.length() < 3) {
            name = name + "___";
        }

        try {
            // createTempFile needs a prefix of at least three characters, so a shorter name
            // like "ab" is padded above.
            m_PdfFile = File.createTempFile(name, extension, getActivity().getCacheDir());
            // The reader writes the resource into the empty temporary file before the renderer is
            // opened on it; opening first would read an empty file.
            reader.readContent(resourceName, m_PdfFile);
            openRenderer();
        } catch (Exception ex) {
            WidgetUtil.showException(getActivity(), ex);
            return;
        }

        int currentPageIndex = 0;
        if (savedInstanceState != null) {
            // A missing key falls back to the first page.
            currentPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }

        // With zero or one page there is nothing to navigate, so the button row is removed from
        // the layout.
        if (m_PdfRenderer.getPageCount() <= 1) {
            m_LayoutButtons.setVisibility(View.GONE);
        }

        showPage(currentPageIndex);
    }

    @Override
    public void onDetach() {
        try {
            // An IOException while closing is only logged, so the fragment still detaches
            // normally.
            closeRenderer();
        } catch (IOException e) {
            AbaLog.Companion.e(TAG, null, e);
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If loading failed no page is open and nothing is saved, so a recreated fragment starts
        // at page 0.
        if (m_CurrentPage != null) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, m_CurrentPage.getIndex());
        }
    }

    private void openRenderer() throws IOException {
        m_PdfRenderer = SafePdfRendererFactory.create(m_PdfFile);
    }

    /**
     * Closes the page before the renderer that opened it, then deletes the temporary file; a
     * failed delete is only logged as a warning.
     */
    private void closeRenderer() throws IOException {
        if (null != m_CurrentPage) {
            m_CurrentPage.close();
        }
        if (null != m_PdfRenderer) {
            m_PdfRenderer.close();
        }
        if (null != m_PdfFile && !m_PdfFile.delete()) {
            AbaLog.Companion.w(TAG, "Could not delete" + m_PdfFile.getAbsolutePath());
        }
    }

    private void showPage(int index) {
        // An index at or past the page count returns early and leaves the current page and buttons
        // as they are.
        if (m_PdfRenderer.getPageCount() <= index) {
            return;
        }
        // The previous page is closed before the next one opens, so only one page is open at any
        // time.
        if (null != m_CurrentPage) {
            m_CurrentPage.close();
        }

        m_CurrentPage = m_PdfRenderer.openPage(index);
        m_ImageView.setImageBitmap(m_CurrentPage.render());
        updateUi();
    }

    private void updateUi() {
        int index = m_CurrentPage.getIndex();
        int pageCount = m_PdfRenderer.getPageCount();
        // Example with 3 pages: at index 0 only next is enabled, and at index 2 only previous is
        // enabled, because 2 + 1 < 3 is false.
        m_ButtonPrevious.setEnabled(0 != index);
        m_ButtonNext.setEnabled(index + 1 < pageCount);
    }

    public int getPageCount() {
        return m_PdfRenderer.getPageCount();
    }

    /**
     * Moves by one page; updateUi has already disabled the button on the last page.
     */
    @OnClick(ch.abacus.android.abaclik2.R.id.fragment_show_pdf_button_next)
    void onClickNext() {
        showPage(m_CurrentPage.getIndex() + 1);
    }

    /**
     * Moves back one page; updateUi has already disabled this button on the first page.
     */
    @OnClick(ch.abacus.android.abaclik2.R.id.fragment_show_pdf_button_previous)
    void onClickPrevious() {
        showPage(m_CurrentPage.getIndex() - 1);
    }
}
