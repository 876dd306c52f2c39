package ch.abacus.android.abaclik2.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import ch.abacus.android.abaclik2.display.DisplayPrefs;

public class Dashboard extends DashboardScrollView
{
	private final DashboardGrid grid;

	public Dashboard( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		// Makes the grid fill the viewport height even when it has fewer rows than fit on screen.
		setFillViewport( true );
		setVerticalScrollBarEnabled( false );

		grid = new DashboardGrid( context );
		addView( grid );
	}

	/**
	 * Calls {@link DashboardAdapter#refresh(View)} on all visible tiles
	 */
	public void refresh()
	{
		grid.refresh();
	}

	/**
	 * Calls {@link DashboardAdapter#refreshTimer(View)} on all visible tiles
	 */
	public void refreshTimer()
	{
		grid.refreshTimer();
	}

	/**
	 * position[1] is the row, as returned by DashboardAdapter.locate.
	 */
	public void scrollToTile( final int[] position )
	{
		// Posted so the row offset is read after the grid has been laid out.
		post( () -> scrollTo( 0, grid.determineRowPosition( position[1], false ) ) );
	}

	/**
	 * Will (re)create the tiles and fill the grid with them
	 */
	public void setAdapter( DashboardAdapter adapter, boolean fadeIn )
	{
		grid.setAdapter( adapter, fadeIn );
	}

	public void refreshPreferences( DisplayPrefs prefs )
	{
		grid.refreshPreferences( prefs );
	}
}
