package ch.abacus.android.abaclik2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The tabs over a ViewPager, one for each page, labelled with the pages' titles.
 */
public class TabBar extends TabLayout {

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }
}
