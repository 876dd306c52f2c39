package ch.abacus.android.abaclik2.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import ch.abacus.android.abaclik2.widget.StickyScrollViewContent;

/**
 * A ScrollView that keeps the sticky views of its {@link StickyScrollViewContent} child at their
 * place on screen when the content scrolls (e.g. a dragged tile stays under the finger).
 */
public class DashboardScrollView extends ScrollView {

	public DashboardScrollView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	protected void onScrollChanged( int l, int t, int oldl, int oldt )
	{
		super.onScrollChanged( l, t, oldl, oldt );

		View child = getChildCount() > 0 ? getChildAt( 0 ) : null;
		if ( child instanceof StickyScrollViewContent )
		{
			for ( View view : ( ( StickyScrollViewContent ) child ).getStickyViews() )
			{
				view.setY( view.getY() + t - oldt );
			}
		}
	}
}
