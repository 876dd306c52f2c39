/*
 * Shows icons in an AppCompatImageView. Resource and drawable setters go straight to the image
 * methods, and a colour resource is resolved into a colour filter. An optional fixed icon size is
 * kept by padding, which setIconSize and onSizeChanged both recompute through updatePadding.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * An image view for icons that can be tinted with a colour resource and shown at a fixed size.
 */
public class IconView extends AppCompatImageView {
    /**
     * -1 means no fixed size, so updatePadding leaves the padding as it is.
     */
    private int iconSize = -1;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setIconResource(@DrawableRes int resId) {
        setImageResource(resId);
    }

    public Drawable getIconDrawable() {
        return getDrawable();
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setIconColorRes(@ColorRes int colorRes, PorterDuff.Mode mode) {
        setColorFilter(ContextCompat.getColor(getContext(), colorRes), mode);
    }

    /**
     * Shows the icon at the given size in pixels, centred in the view.
     */
    public void setIconSize(int sizePx) {
        this.iconSize = sizePx;
        // Before the first layout the width and height are 0, so nothing happens here and
        // onSizeChanged applies the size later.
        updatePadding(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePadding(w, h);
    }

    private void updatePadding(int w, int h) {
        if (iconSize >= 0 && w > 0 && h > 0) {
            // Equal padding on both sides leaves iconSize pixels in the middle: a 48 px wide view
            // with a 24 px icon gets (48 - 24) / 2 = 12 on each side, and a view smaller than the
            // icon gets 0.
            final int horizontal = Math.max(0, (w - iconSize) / 2);
            final int vertical = Math.max(0, (h - iconSize) / 2);
            setPadding(horizontal, vertical, horizontal, vertical);
        }
    }
}
