/*
 * Callbacks for a dashboard tile's view: opening it, adding by click or long click, refreshing its
 * content or timer, and applying the timesheet-timer, in/out-scanner and in/out-timer display
 * flags.
 */
package ch.abacus.android.abaclik2.dashboard;

import android.view.View;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

/**
 * Listens for user interaction with the dashboard's tiles.
 */
public interface DashboardTileListener {
    void onClickAdd(AbaCliKAccount account, View view, DashboardTile tile);
    void onClickOpen(AbaCliKAccount account, View view, DashboardTile tile);
    boolean onLongClickAdd(AbaCliKAccount account, View view, DashboardTile tile);
    void onRefresh(AbaCliKAccount account, View view, DashboardTile tile);
    void onRefreshPreferences(View view, boolean showTimesheetTimer, boolean showInOutScanner, boolean showInOutTimer);
    void onRefreshTimer(AbaCliKAccount account, View view, DashboardTile tile);
}
