// Stand-in for the Google Maps renderer, which draws only through the Google Play services app:
// it draws no tiles, and keeps what the app gives it so that a run can read back what the map
// would show.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    CustomCap startCap;
    CustomCap endCap;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points)
            this.points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions jointType(int jointType) {
        return this;
    }

    public PolylineOptions startCap(CustomCap startCap) {
        this.startCap = startCap;
        return this;
    }

    public PolylineOptions endCap(CustomCap endCap) {
        this.endCap = endCap;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        return this;
    }
}
