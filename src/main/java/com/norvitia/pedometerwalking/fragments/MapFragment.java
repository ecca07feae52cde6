/*
 * Draws the live route of a recording on a Google map, driven by local broadcasts whose mode says
 * whether to add new data, stop, start or pause. New-data updates move the camera, then either
 * append newly recorded points to the route or, while paused, show a marker at the position. The
 * route is a chain of polylines, and each resume after a pause closes the current segment and
 * opens another. Stopping saves the camera, which is reapplied with the saved type and style in
 * onMapReady.
 */
package com.norvitia.pedometerwalking.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.FitnessActivity;
import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.pedometerwalking.R;
import com.norvitia.pedometerwalking.activities.MainActivity;
import com.norvitia.pedometerwalking.dialogs.MapStylesSelectionDialog;
import com.norvitia.pedometerwalking.utils.SettingsUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class MapFragment extends Fragment implements OnMapReadyCallback, MapStylesSelectionDialog.OnUpdateMapStyleListener, GoogleMap.OnMapClickListener {

    MapView mapView;
    GoogleMap map;

    /**
     * Reference stroke width for the cap bitmaps: Maps shows a CustomCap bitmap at native size on
     * a line this wide, so on the 15-pixel route lines the icons are scaled to 15/18.
     */
    private static final int CAP_WIDTH = 18;

    private boolean isRouteInitialized;
    private Marker currentLocationMarker;
    /**
     * Points of the open segment; a new list is created each time a segment starts.
     */
    private ArrayList<LatLng> currentSegmentPoints;
    private Polyline currentSegment;
    private LatLng initLatLng;
    private MapStyleOptions initMapStyle;
    private float initZoom;
    private int initMapType;
    private boolean mapReady;
    private boolean zoomAlreadySet;
    /**
     * Index into the service's allLatLngs of the next point not yet drawn, so each update only
     * appends the new points.
     */
    private int lastDrawnPointIndex = 0;
    private FloatingActionButton stylesFAB;
    Location lastLocation;
    /**
     * When true, the next segment starts with the start icon rather than the pause icon. It is set
     * in onCreate and on a start-track broadcast and cleared once used.
     */
    private boolean isFirstSegment;

    public MapFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_map, container, false);
        setHasOptionsMenu(true);
        initLatLng = SettingsUtils.getMapLatLng(getActivity());
        initZoom = SettingsUtils.getMapZoomLevel(getActivity());
        initMapType = SettingsUtils.getMapType(getActivity());
        initMapStyle = SettingsUtils.getMapStyle(getActivity());
        zoomAlreadySet = SettingsUtils.zoomIsAlreadySet(getActivity()); //set to true in gpsUpdateReceiver once the start zoom is reached

        stylesFAB = (FloatingActionButton)view.findViewById(R.id.fragment_map_styles_fab);
        stylesFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMapStyleSelectioDialog();
            }
        });
        mapReady = false;

        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // The map arrives later in onMapReady; until then mapReady stays false, and the receiver
        // and onUpdateMapStyle return early.
        mapView.getMapAsync(this);

        Button v = view.findViewById(R.id.map_fragment_arrow_open_step_fragment);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FitnessActivityFragment fitnessActivityFragment = (FitnessActivityFragment)
                        getActivity().getSupportFragmentManager().findFragmentByTag("visible_fragment");

                // Relies on the host having added a FitnessActivityFragment under the tag
                // visible_fragment.
                fitnessActivityFragment.setFragmentOnArrowClicked(1);
            }
        });

        return view;
    }

    private void showMapStyleSelectioDialog() {

        // Any dialog already shown under the same tag is removed in this transaction, so repeated
        // taps never stack two style dialogs.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("select_map_style_dialog");

        if (prev != null)
            ft.remove(prev);

        ft.addToBackStack(null);

        int[] location = new int[2];
        stylesFAB.getLocationOnScreen(location);
        // The button's on-screen y coordinate goes to the dialog, and this fragment is set as its
        // target so the dialog can call onUpdateMapStyle.
        DialogFragment dialogFragment = MapStylesSelectionDialog.newInstance(location[1]);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(ft, "select_map_style_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstSegment = true;
        isRouteInitialized = false;
    }

    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onMapReady are dropped, since map is still null.
            if(!mapReady)
                return;

            try {
                // A missing mode or parcel extra raises a NullPointerException, which the outer
                // catch logs and discards; a null location simply returns.
                String updateMode = intent.getStringExtra("service_update_mode");
                if (updateMode.matches("service_update_mode_new_data")) {
                    // Update the map.
                    FitnessActivityParcelable fitnessActivityParcelable = intent.getParcelableExtra("fitness_activity_data");

                    Location newLocation = fitnessActivityParcelable.currentLocation;
                    if(newLocation == null)
                        return;
                    lastLocation = newLocation;

                    LatLng latLng =
                            new LatLng(
                                    (newLocation.getLatitude()),
                                    (newLocation.getLongitude()));

                    CameraUpdate cameraUpdate;
                    float zoom;

                    // Example: at zoom 12 on the first fix, the camera animates toward 16. A later
                    // fix that finds the camera exactly at 16 sets zoomAlreadySet, and from then
                    // on the user's current zoom is kept.
                    if(!zoomAlreadySet){ //when TrackIsStarted
                        zoom = 16; // will set zoom when track is started
                        if(map.getCameraPosition().zoom == 16) //wait for map zoom to be set
                            zoomAlreadySet = true;
                    }else{
                        zoom = map.getCameraPosition().zoom; //continue using the same zoom level
                    }

                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
                    map.animateCamera(cameraUpdate);

                    // While moving, the polyline's exerciser end cap marks the position, so the
                    // marker is hidden. While paused, the route is left unchanged and the
                    // translucent marker follows the location.
                    if (!fitnessActivityParcelable.isPaused) {
                        updateRouteOnMap();
                        currentLocationMarker.setVisible(false);
                    } else {
                        currentLocationMarker.setVisible(true);
                        currentLocationMarker.setPosition(latLng);
                    }
                } else if (updateMode.matches("service_update_mode_stop_track")) {
                    // Stop clears the map; the next new-data update starts the route again from
                    // point 0.
                    finishRoute();
                } else if (updateMode.matches("service_update_mode_start_track")) {
                    // Makes the first segment of the new track carry the start icon.
                    isFirstSegment = true;
                } else if (updateMode.matches("service_update_mode_pause_track")) {
                    try {
                        // Swaps the running segment's end icon for the pause icon; an
                        // IllegalArgumentException from the cap is ignored.
                        currentSegment.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
                    } catch (IllegalArgumentException e) {

                    }
                }
            }catch (NullPointerException e){
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };

    private void updateRouteOnMap() {
        // The first route update after creation or after finishRoute opens the first segment and
        // resets the drawn index.
        if (!isRouteInitialized) {
            initRouteOnMap();
        }

        if (getActivity() == null){
            return;
        }

        MainActivity activity = ((MainActivity) getActivity());
        // Reads points directly from the service held by MainActivity, so the host must be
        // MainActivity with fitnessActivityService set.
        FitnessActivity fitnessActivity = activity.fitnessActivityService.fitnessActivity;

        // Example: with 7 recorded points and lastDrawnPointIndex at 4, points 4 to 6 are appended
        // and the index becomes 7. A point flagged isUnpaused closes the current segment first, so
        // it begins the new segment and the stretch across the pause is not joined.
        for (int i = lastDrawnPointIndex; i < fitnessActivity.allLatLngs.size(); ++i) {

            if (fitnessActivity.allLatLngs.get(i).isUnpaused) {
                finishCurrentSegment();
            }
            currentSegmentPoints.add(fitnessActivity.allLatLngs.get(i).latLng);
            lastDrawnPointIndex += 1;
        }
        // setPoints replaces the polyline's whole point list with the accumulated points.
        currentSegment.setPoints(currentSegmentPoints);
    }

    private void initRouteOnMap() {
        startNewSegment();
        lastDrawnPointIndex = 0;
        isRouteInitialized = true;
    }

    private void finishCurrentSegment() {
        // Final points are written before the end cap changes to pause, then a fresh segment
        // opens.
        currentSegment.setPoints(currentSegmentPoints);
        try {
            currentSegment.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
        } catch (IllegalArgumentException e) {

        }
        startNewSegment();
    }

    private void startNewSegment() {
        currentSegmentPoints = new ArrayList<>();
        // Later segments start with the pause icon, marking where the walk resumed.
        CustomCap startCap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH);
        if (isFirstSegment) {
            startCap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start), CAP_WIDTH);
            isFirstSegment = false;
        }
        // Created empty, with points filled in by updateRouteOnMap. The exerciser end cap marks
        // the latest position until finishCurrentSegment replaces it.
        currentSegment = map.addPolyline(new PolylineOptions()
                .addAll(currentSegmentPoints)
                .width(15f)
                .color(Color.parseColor("#CC0000FF"))//blue
                .jointType(JointType.ROUND)
                .startCap(startCap)
                .endCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser), CAP_WIDTH))
                .visible(true));


    }

    private void finishRoute() {

        if (getActivity() != null) {
            // Camera target and zoom are saved so the next onCreateView opens the map where this
            // track ended.
            SettingsUtils.setMapLatLng(getActivity(), map.getCameraPosition().target);
            SettingsUtils.setMapZoomLevel(getActivity(), map.getCameraPosition().zoom);
        }

        // clear removes every polyline and the marker, so the route state is reset and the hidden
        // marker is added again for the next walk's pauses; isFirstSegment is left for the
        // start-track broadcast to set.
        map.clear();
        addCurrentLocationMarker();
        isRouteInitialized = false;
        lastDrawnPointIndex = 0;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Applies the map type, style, position and zoom read in onCreateView, then adds the
        // hidden, translucent marker used while paused.
        map = googleMap;
        map.setOnMapClickListener(this);
        mapReady = true;
        map.setMapType(initMapType);
        map.setMapStyle(initMapStyle);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(initLatLng, initZoom));
        addCurrentLocationMarker();
    }

    private void addCurrentLocationMarker() {
        currentLocationMarker = map.addMarker(new MarkerOptions()
                .position(initLatLng)
                .alpha(0.3f)
                .visible(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser)));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * MapView needs its host's lifecycle calls passed on; start and stop above, and destroy, save,
     * low-memory, resume and pause here and below, are forwarded.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Registered on resume and unregistered on pause, so the map follows service updates only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                gpsUpdateReceiver,
                new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onUpdateMapStyle(int mapType, MapStyleOptions mapStyle) {
        // Style choices made before the map is ready are ignored, not stored.
        if(!mapReady)
            return;
        map.setMapType(mapType);
        map.setMapStyle(mapStyle);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }
}
