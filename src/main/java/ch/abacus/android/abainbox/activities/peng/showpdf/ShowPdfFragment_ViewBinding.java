/*
 * Connects ShowPdfFragment's view fields and click handlers to the views inside a source view, and
 * undoes that in unbind. The constructor looks up each required view by id, stores it in the
 * fragment's fields, and gives the previous and next buttons debouncing click listeners that call
 * onClickPrevious and onClickNext. The two button views are also kept here so unbind can remove
 * their listeners. After unbind clears everything, a second call throws IllegalStateException.
 */
package ch.abacus.android.abainbox.activities.peng.showpdf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.TouchImageView;

public class ShowPdfFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which then marks the bindings as cleared.
     */
    private ShowPdfFragment target;

    /**
     * The previous button, kept only so unbind can detach its listener.
     */
    private View view7f0a0a6f;

    /**
     * The next button, kept only so unbind can detach its listener.
     */
    private View view7f0a054c;

    public ShowPdfFragment_ViewBinding(final ShowPdfFragment target, View source) {
        this.target = target;

        View view;
        target.m_ImageView = Utils.findRequiredViewAsType(source, R.id.fragment_pdf_viewer_image, "field 'm_ImageView'", TouchImageView.class);
        // The description string names the field and the method, and is used in the error raised
        // when no view with this id is found.
        view = Utils.findRequiredView(source, R.id.fragment_show_pdf_button_previous, "field 'm_ButtonPrevious' and method 'onClickPrevious'");
        target.m_ButtonPrevious = Utils.castView(view, R.id.fragment_show_pdf_button_previous, "field 'm_ButtonPrevious'", Button.class);
        view7f0a0a6f = view;
        // A debouncing listener ignores taps that follow too closely after one already handled, so
        // a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPrevious();
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_show_pdf_button_next, "field 'm_ButtonNext' and method 'onClickNext'");
        target.m_ButtonNext = Utils.castView(view, R.id.fragment_show_pdf_button_next, "field 'm_ButtonNext'", Button.class);
        view7f0a054c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext();
            }
        });
        target.m_LayoutButtons = Utils.findRequiredViewAsType(source, R.id.fragment_show_pdf_layout_buttons, "field 'm_LayoutButtons'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ShowPdfFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else so that a repeated unbind fails at the check above.
        this.target = null;

        target.m_ImageView = null;
        target.m_ButtonPrevious = null;
        target.m_ButtonNext = null;
        target.m_LayoutButtons = null;

        // Removing the listeners stops the buttons from holding the fragment through their
        // anonymous listener classes.
        view7f0a0a6f.setOnClickListener(null);
        view7f0a0a6f = null;
        view7f0a054c.setOnClickListener(null);
        view7f0a054c = null;
    }
}
