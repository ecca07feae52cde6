// Stand-in for the Google Maps renderer, which draws only through the Google Play services app:
// it draws no tiles, and keeps what the app gives it so that a run can read back what the map
// would show.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
