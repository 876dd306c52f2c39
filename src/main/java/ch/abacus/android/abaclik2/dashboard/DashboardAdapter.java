/*
 * Describes what the dashboard grid needs from its data source: grid size and spacing, plus
 * operations that create, locate, move and refresh the view for each tile cell.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.view.View;
import android.view.ViewGroup;

public interface DashboardAdapter
{
	int getColumnCount();
	int getRowCount();

	int getInset();
	int getRowSpacing();
	int getColumnSpacing();

	// About tiles
	int[] locate( View view );
	View map( ViewGroup parent, int column, int row );
	void move( View view, int column, int row );
	void refresh( View view );
	void refreshTimer( View view );
	void refreshPreferences( View view, boolean showTimesheetTimer, boolean showInOutScanner, boolean showInOutTimer );

	// About the grid
	boolean isMutable();

}
