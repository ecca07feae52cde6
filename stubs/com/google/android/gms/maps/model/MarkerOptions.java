// Stand-in for the Google Maps renderer, which draws only through the Google Play services app:
// it draws no tiles, and keeps what the app gives it so that a run can read back what the map
// would show.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
