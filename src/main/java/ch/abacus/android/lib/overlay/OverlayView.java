package ch.abacus.android.lib.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A help layer over a screen: it dims the screen, lets its renderer draw hints over it (for
 * instance around the views they explain), and goes away when tapped.
 */
public class OverlayView extends View {

    /**
     * Draws the hints of an overlay.
     */
    public interface Renderer {
        void render(OverlayView view, Canvas canvas);
    }

    private static final int DIM_COLOR = 0xB3000000;

    private Renderer renderer;
    private ViewGroup root;

    public OverlayView(Context context) {
        super(context);
        setClickable(true);
    }

    /**
     * Puts the overlay over the root view of the activity, drawn by the renderer. An overlay
     * already attached elsewhere is moved.
     */
    public void attach(Activity activity, ViewGroup root, Renderer renderer) {
        detach();
        this.root = root;
        this.renderer = renderer;
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bringToFront();
        invalidate();
    }

    public void detach() {
        if (root != null) {
            root.removeView(this);
            root = null;
        }
        renderer = null;
    }

    public boolean isAttached() {
        return root != null;
    }

    /**
     * The bounds of a view of the screen in this overlay's coordinates, or null when it is not
     * shown.
     */
    public RectF getBoundsOf(View target) {
        if (target == null || !target.isShown()) {
            return null;
        }
        final int[] overlay = new int[2];
        final int[] view = new int[2];
        getLocationInWindow(overlay);
        target.getLocationInWindow(view);
        final float left = view[0] - overlay[0];
        final float top = view[1] - overlay[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(DIM_COLOR);
        if (renderer != null) {
            renderer.render(this, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            detach();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
