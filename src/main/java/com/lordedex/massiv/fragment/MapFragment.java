/*
 * Shows a non-scrollable map that frames a start pin and an end pin together. onCreateView binds
 * the padding dimension and asks the child SupportMapFragment for its map. Once onMapReady
 * delivers the map, the fragment applies top and bottom padding, adds both markers and moves the
 * camera to the bounds of the two points. All coordinates and paddings come from the fragment
 * arguments, which the caller must set before the view is created.
 */
package com.lordedex.massiv.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.toyotaconnected.share.R;

import util.MarkerIcons;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    @BindDimen(R.dimen.map_bounds_padding)
    protected int mapBoundsPadding;

    /**
     * Set only in onMapReady. The marker helpers use it, so they must not run before the map
     * arrives.
     */
    private GoogleMap googleMap;

    private LatLng getEndLocation() {
        Bundle argument = getArguments();
        // A missing coordinate key reads as 0.0, which places the pin at latitude or longitude
        // zero.
        double latitude = argument.getDouble("com.toyotaconnected.share.EndLocationLatitude");
        double longitude = argument.getDouble("com.toyotaconnected.share.EndLocationLongitude");
        return new LatLng(latitude, longitude);
    }

    private LatLngBounds getRouteBounds() {
        // The bounds are the smallest box that holds both points. If start and end coincide, the
        // box is a single point.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(getStartLocation());
        boundsBuilder.include(getEndLocation());
        return boundsBuilder.build();
    }

    private LatLng getStartLocation() {
        Bundle b = getArguments();
        double lat = b.getDouble("com.toyotaconnected.share.StartLocationLatitude");
        double lng = b.getDouble("com.toyotaconnected.share.StartLocationLongitude");
        return new LatLng(lat, lng);
    }

    private void initMap() {
        // The map is a child fragment declared in the inflated layout, so this lookup works only
        // after inflation.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);
    }

    private void addEndMarker() {
        MarkerOptions startMarkerOptions = new MarkerOptions();
        // The drawable is turned into a bitmap because a marker icon takes a BitmapDescriptor.
        Bitmap markerIcon = MarkerIcons.drawableToBitmap(getActivity(), R.drawable.icon_pin_end);
        BitmapDescriptor markerBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerIcon);
        startMarkerOptions.icon(markerBitmapDescriptor);
        startMarkerOptions.position(getEndLocation());
        googleMap.addMarker(startMarkerOptions);
    }

    private void addMarkers() {
        addStartMarker();
        addEndMarker();
    }

    private void addStartMarker() {
        MarkerOptions endMarkerOptions = new MarkerOptions();
        Bitmap markerIcon = MarkerIcons.drawableToBitmap(getActivity(), R.drawable.icon_pin_start);
        BitmapDescriptor markerBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markerIcon);
        endMarkerOptions.icon(markerBitmapDescriptor);
        endMarkerOptions.position(getStartLocation());
        googleMap.addMarker(endMarkerOptions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map, container, false);
        // Binding runs before initMap, so mapBoundsPadding is already set when onMapReady reads
        // it.
        ButterKnife.bind(this, rootView);
        initMap();
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        Bundle bundle = getArguments();
        int mapPaddingFromTopInDp = bundle.getInt("com.toyotaconnected.share.MapPaddingFromTopInDp");
        int mapPaddingFromBottomInDp = bundle.getInt("com.toyotaconnected.share.MapPaddingFromBottomInDp");
        // The arguments are in dp and are scaled by screen density to pixels. For example, 56 dp
        // at density 2.75 gives round(154.0) = 154 px. The side padding stays 0.
        this.googleMap.setPadding(0, Math.round(mapPaddingFromTopInDp * getResources().getDisplayMetrics().density), 0, Math.round(mapPaddingFromBottomInDp * getResources().getDisplayMetrics().density));
        addMarkers();
        // The padding is applied before the camera moves, so the route is framed inside the padded
        // area.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getRouteBounds(), mapBoundsPadding));
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
    }
}
