package ch.abacus.android.abaclik2.dashboard;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;

import java.util.List;

/**
 * Supplies dashboard tiles: static tiles the user places, dynamic tiles that follow the account's
 * data, and the runtime parts (layout, listener) of tiles restored from storage.
 */
public interface DashboardTileProvider {
    /**
     * Whether the tile is one of this provider's static tiles.
     */
    boolean isStatic(DashboardTile tile);

    /**
     * Returns the static tile with the given id, or null if this provider has none.
     */
    DashboardTile provideStatic(AbaCliKAccount account, String id);

    /**
     * Returns the dynamic tiles for the account.
     */
    List<DashboardTile> provideDynamic(AbaCliKAccount account);

    /**
     * Sets the layout, help text and listener of a stored tile. Returns false if the tile is not
     * one of this provider's.
     */
    boolean restore(DashboardTile tile);
}
