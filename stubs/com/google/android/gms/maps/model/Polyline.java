// Stand-in for the Google Maps renderer, which draws only through the Google Play services app:
// it draws no tiles, and keeps what the app gives it so that a run can read back what the map
// would show.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    public List<LatLng> points;
    public CustomCap startCap;
    public CustomCap endCap;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        startCap = options.startCap;
        endCap = options.endCap;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setEndCap(CustomCap endCap) {
        this.endCap = endCap;
    }
}
