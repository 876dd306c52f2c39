package ch.abacus.android.abaclik2.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Visible tiles are stored row by row at index column + row * GRID_COLUMNS; a null entry is a gap.
 * Invisible tiles are kept in a separate list.
 */
public class DashboardLayout {
    static final int GRID_COLUMNS = 2;

    private final ArrayList<DashboardTile> invisibleTiles = new ArrayList<>();
    private final ArrayList<DashboardTile> visibleTiles = new ArrayList<>();

    public boolean mutable = true;

    public static final transient int INVALID_VERSION = -1;
    public static final transient int VERSION = 7;

    /**
     * load compares this with VERSION. Any other value, including the initial -1, falls back to
     * the default layout.
     */
    public int version = -1;

    public boolean isMutable() {
        return mutable;
    }

    public void setMutable(boolean mutable) {
        this.mutable = mutable;
    }

    /**
     * Adds a tile to the first unused spot and returns its coordinate. If no unused spot
     * exists, the tile is appended. Take note that this may leave gaps.
     */
    public int[] addTile(DashboardTile tile) {
        // Removing the tile from the invisible list first keeps it from being in both lists.
        invisibleTiles.remove(tile);

        // The first gap is filled. For example, a gap at index 3 returns column 1, row 1.
        for (int i = 0; i < visibleTiles.size(); i++) {
            if (visibleTiles.get(i) == null) {
                visibleTiles.set(i, tile);

                return new int[]{i % GRID_COLUMNS, i / GRID_COLUMNS};
            }
        }

        visibleTiles.add(tile);

        int i = visibleTiles.size() - 1;

        return new int[]{i % GRID_COLUMNS, i / GRID_COLUMNS};
    }

    public int getRowCount() {
        // This rounds up: 5 tiles give 3 rows.
        return (visibleTiles.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
    }

    public DashboardTile getTile(int column, int row) {
        int index = column + row * GRID_COLUMNS;

        return index < visibleTiles.size() ? visibleTiles.get(index) : null;
    }

    public List<DashboardTile> getTiles(boolean includeInvisible) {
        List<DashboardTile> list = new ArrayList<>();

        for (DashboardTile dashboardTile : visibleTiles) {
            if (dashboardTile != null) {
                list.add(dashboardTile);
            }
        }
        if (includeInvisible) {
            list.addAll(invisibleTiles);
        }
        return list;
    }

    public boolean isTileVisible(String id) {
        for (DashboardTile dashboardTile : getTiles(false)) {
            if (dashboardTile.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grows the array of tiles to fit the given column and row.
     */
    private void growTiles(int column, int row) {
        // For example, column 1, row 2 grows the list to 6 entries, padding with nulls.
        while (visibleTiles.size() <= row * GRID_COLUMNS + column) {
            visibleTiles.add(null);
        }
    }

    public int[] locateTile(DashboardTile tile) {
        for (int i = 0; i < visibleTiles.size(); i++) {
            // Matching is by identity here, while removeTile and replaceTile match by equals.
            if (visibleTiles.get(i) == tile) {
                return new int[]{i % GRID_COLUMNS, i / GRID_COLUMNS};
            }
        }

        // The tile is expected to be visible
        throw new AssertionError();
    }

    /**
     * Removes the given tile, leaving a visible null where it was visible.
     */
    public void removeTile(DashboardTile tile) {
        invisibleTiles.remove(tile);

        // Every equal entry is nulled. Only trailing gaps are trimmed; inner gaps stay.
        if (Collections.replaceAll(visibleTiles, tile, null)) {
            // Remove nulls from the end in order to keep the grid tight
            while (!visibleTiles.isEmpty() && visibleTiles.get(visibleTiles.size() - 1) == null) {
                visibleTiles.remove(visibleTiles.size() - 1);
            }
        }
    }

    /**
     * Eliminates all visible nulls while keeping the tiles' ordering intact.
     */
    public void removeGaps() {
        // The loop runs over a copy because removeTile and addTile change the list. For example,
        // [A, null, B] becomes [A, null, B], then [A, B].
        for (DashboardTile tile : new ArrayList<>(visibleTiles)) {
            if (tile == null) {
                continue;
            }

            removeTile(tile);
            addTile(tile);
        }
    }

    /**
     * Updates the first occurrence of the given tile.
     */
    boolean replaceTile(DashboardTile tile) {
        // The invisible list is searched first. The equal entry found is swapped for the given
        // instance.
        return replaceTileIn(tile, invisibleTiles) || replaceTileIn(tile, visibleTiles);
    }

    private boolean replaceTileIn(DashboardTile tile, List<DashboardTile> tiles) {
        int index = tiles.indexOf(tile);

        if (index == -1) {
            return false;
        }

        tiles.set(index, tile);

        return true;
    }

    /**
     * Sets the tile at the given column and row.
     */
    public void setTile(int column, int row, DashboardTile tile) {
        growTiles(column, row);

        visibleTiles.set(column + row * GRID_COLUMNS, tile);
    }

    public void trashTile(DashboardTile tile) {
        // The visible list is untouched; addTile moves the tile back later.
        invisibleTiles.add(tile);
    }
}
