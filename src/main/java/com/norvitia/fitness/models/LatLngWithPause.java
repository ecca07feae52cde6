package com.norvitia.fitness.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of the route; isUnpaused marks the first point after a resume, where the map starts a
 * new segment.
 */
public class LatLngWithPause {
    public LatLng latLng;
    public boolean isUnpaused;
}
