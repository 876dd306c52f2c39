package ch.abacus.android.abaclik2.dashboard;

/**
 * Constants of the dashboard views.
 */
public final class DashboardConstants {
    /**
     * Elevation (px) of a tile while it is dragged.
     */
    public static final float DRAG_ELEVATION = 24F;

    private DashboardConstants() {
    }
}
