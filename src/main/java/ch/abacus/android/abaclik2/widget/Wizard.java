package ch.abacus.android.abaclik2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager for the steps of a wizard: the steps change only by code, never by swiping.
 */
public class Wizard extends ViewPager {

    public Wizard(Context context) {
        this(context, null);
    }

    public Wizard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
        // Before its first layout the pager makes no page: the step's page is made now, so its views exist.
        if (getAdapter() != null) {
            getAdapter().startUpdate(this);
            getAdapter().instantiateItem(this, item);
            getAdapter().finishUpdate(this);
        }
    }
}
