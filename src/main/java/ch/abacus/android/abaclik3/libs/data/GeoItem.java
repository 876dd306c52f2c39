/*
 * Wraps an optional map coordinate together with a snapshot bitmap. A null LatLng means no
 * location, and the latitude and longitude getters then return null instead of throwing. The
 * snapshot plays no part in equals.
 */
package ch.abacus.android.abaclik3.libs.data;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public class GeoItem {

    private final LatLng coords;
    private Bitmap snapShot;

    public GeoItem() {
        this(null);
    }

    public GeoItem(LatLng coords) {
        this.coords = coords;
    }

    /**
     * Both values must be non-null, since they are unboxed to double when the LatLng is built.
     */
    public GeoItem(Double lat, Double lng) {
        this.coords = new LatLng(lat, lng);
    }

    public LatLng getLatLng() {
        return coords;
    }

    public Double getLatitude() {
        return (coords == null) ? null : coords.latitude;
    }

    public Double getLongitude() {
        return (coords == null) ? null : coords.longitude;
    }

    public Bitmap getSnapshot() {
        return snapShot;
    }

    public void setSnapshot(Bitmap snapShot) {
        this.snapShot = snapShot;
    }

    /**
     * Overloads equals rather than overriding Object.equals. Two items that both lack coordinates
     * compare equal, and geoItem must be non-null.
     */
    public boolean equals(GeoItem geoItem) {
        return (Objects.equals(this.getLatitude(), geoItem.getLatitude()) &&
                Objects.equals(this.getLongitude(), geoItem.getLongitude())
        );
    }
}
