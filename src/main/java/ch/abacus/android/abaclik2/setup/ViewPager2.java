/*
 * Extends the support ViewPager so that, when the close option is set, a drag that starts on the
 * last page and ends without any page movement asks the registered listeners to close. One
 * internal listener, added in the constructor, tracks the drag state and passes every page
 * callback on to the listeners in the order they were added. The close request is sent before the
 * idle state change is passed on.
 */
package ch.abacus.android.abaclik2.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager of the setup wizard. With {@link #OPTION_CLOSE_AFTER_LAST_PAGE} a swipe past the last
 * page asks the listeners to close the wizard.
 */
public class ViewPager2 extends ViewPager {

    /**
     * Swiping past the last page requests closing (see {@link ViewPagerListener#onCloseRequested()}).
     */
    public static final int OPTION_CLOSE_AFTER_LAST_PAGE = 1024;

    /**
     * Page changes plus the request to close the pager.
     */
    public interface ViewPagerListener extends OnPageChangeListener {
        void onCloseRequested();
    }

    /**
     * Only listeners added through addViewPagerListener get the forwarded callbacks and the close
     * request.
     */
    private final List<ViewPagerListener> listeners = new ArrayList<>();
    private int options;
    private boolean draggingOnLastPage;
    private boolean scrolled;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stays true once any nonzero pixel offset is seen during the current drag. A
                // swipe past the last page cannot move the pager, so there it stays false.
                scrolled |= positionOffsetPixels != 0;
                for (ViewPagerListener listener : listeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (ViewPagerListener listener : listeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                boolean lastPage = getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1;
                if (state == SCROLL_STATE_DRAGGING) {
                    // A drag that starts on an earlier page and settles on the last page leaves
                    // this false, so it never asks to close.
                    draggingOnLastPage = lastPage;
                    scrolled = false;
                } else if (state == SCROLL_STATE_IDLE && draggingOnLastPage && lastPage && !scrolled
                        && (options & OPTION_CLOSE_AFTER_LAST_PAGE) != 0) {
                    for (ViewPagerListener listener : listeners) {
                        listener.onCloseRequested();
                    }
                }
                for (ViewPagerListener listener : listeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Replaces all options at once; only the OPTION_CLOSE_AFTER_LAST_PAGE bit is read.
     */
    public void setOptions(int options) {
        this.options = options;
    }

    public void addViewPagerListener(ViewPagerListener listener) {
        listeners.add(listener);
    }
}
