package ch.abacus.android.abaclik2.dashboard;

import java.util.HashMap;
import java.util.Map;

/**
 * One tile of the dashboard. The id and the properties are stored with the layout; the layout
 * resource, help text and listener are set again by the tile providers on restore.
 */
public class DashboardTile {
    private String id;
    private Map<String, String> properties = new HashMap<>();

    private transient int layout;
    private transient int helpDescription;
    private transient DashboardTileListener listener;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getHelpDescription() {
        return helpDescription;
    }

    public void setHelpDescription(int helpDescription) {
        this.helpDescription = helpDescription;
    }

    public DashboardTileListener getListener() {
        return listener;
    }

    public void setListener(DashboardTileListener listener) {
        this.listener = listener;
    }

    public String getProperty(String key) {
        return properties != null ? properties.get(key) : null;
    }

    public void setProperty(String key, String value) {
        if (properties == null)
            properties = new HashMap<>();
        properties.put(key, value);
    }

    /**
     * Tiles are the same tile when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DashboardTile && id != null && id.equals(((DashboardTile) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
