/*
 * Binds BarcodePreferencesActivity's views and click handlers, the way ButterKnife bindings do.
 * The constructor looks up each required view in the source view and casts it to the field's type.
 * It then attaches a debouncing click listener that forwards clicks to the matching activity
 * method. Each clickable view is kept so that unbind can detach its listener. unbind clears the
 * activity's view fields and these listeners, then calls the base class, and may run only once.
 */
package ch.abacus.android.abaclik2.activity.barcode;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class BarcodePreferencesActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
    private BarcodePreferencesActivity target;

    private View barcodeForPauseSliderView;
    private View barcodeForStopSliderView;
    private View clearBarcodeForPauseView;
    private View clearBarcodeForStopView;

    public BarcodePreferencesActivity_ViewBinding(BarcodePreferencesActivity target) {
        // Binding against the window's decor view searches the whole activity layout for each id.
        this(target, target.getWindow().getDecorView());
    }

    public BarcodePreferencesActivity_ViewBinding(final BarcodePreferencesActivity target, View source) {
        super(target, source);

        this.target = target;

        target.barcodeForPause = Utils.findRequiredViewAsType(source, R.id.barcodeForPause, "field 'barcodeForPause'", TextView.class);
        // The description names both the field and the method, and it appears in the exception
        // ButterKnife throws when the id is missing.
        View view = Utils.findRequiredView(source, R.id.barcodeForPauseSlider, "field 'barcodeForPauseSlider' and method 'onClickBarcodeForPause'");
        target.barcodeForPauseSlider = Utils.castView(view, R.id.barcodeForPauseSlider, "field 'barcodeForPauseSlider'", LayerSliderLayout.class);
        barcodeForPauseSliderView = view;
        // Debouncing ignores rapid repeated taps, which could otherwise start the scanner twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBarcodeForPause();
            }
        });
        target.barcodeForStop = Utils.findRequiredViewAsType(source, R.id.barcodeForStop, "field 'barcodeForStop'", TextView.class);
        // The local view variable is reused for each lookup, and the fields keep the references
        // needed later.
        view = Utils.findRequiredView(source, R.id.barcodeForStopSlider, "field 'barcodeForStopSlider' and method 'onClickBarcodeForStop'");
        target.barcodeForStopSlider = Utils.castView(view, R.id.barcodeForStopSlider, "field 'barcodeForStopSlider'", LayerSliderLayout.class);
        barcodeForStopSliderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBarcodeForStop();
            }
        });
        // The clear buttons have no field on the activity, so only the view is kept here, for
        // unbind.
        view = Utils.findRequiredView(source, R.id.clearBarcodeForPause, "method 'onClearBarcodeForPause'");
        clearBarcodeForPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearBarcodeForPause();
            }
        });
        view = Utils.findRequiredView(source, R.id.clearBarcodeForStop, "method 'onClearBarcodeForStop'");
        clearBarcodeForStopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearBarcodeForStop();
            }
        });
    }

    @Override
    public void unbind() {
        BarcodePreferencesActivity target = this.target;
        // A second call fails loudly instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first makes any repeat call hit the check above.
        this.target = null;

        target.barcodeForPause = null;
        target.barcodeForPauseSlider = null;
        target.barcodeForStop = null;
        target.barcodeForStopSlider = null;

        // Listeners are removed before the references are dropped, because the anonymous listeners
        // hold the activity.
        barcodeForPauseSliderView.setOnClickListener(null);
        barcodeForPauseSliderView = null;
        barcodeForStopSliderView.setOnClickListener(null);
        barcodeForStopSliderView = null;
        clearBarcodeForPauseView.setOnClickListener(null);
        clearBarcodeForPauseView = null;
        clearBarcodeForStopView.setOnClickListener(null);
        clearBarcodeForStopView = null;

        // The base class is unbound last, after this class has released its own views.
        super.unbind();
    }
}
