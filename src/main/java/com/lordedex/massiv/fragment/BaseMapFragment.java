/*
 * Base for fragments that show a map through a MapPresenter. Subclasses assign mapFragment and
 * mapPresenter. This class supplies sizes and zoom values bound from resources, starts the
 * presenter only while the fragment is active, and pauses it in onPause. It also passes route
 * endpoints up to a BaseActivity host.
 */
package com.lordedex.massiv.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.BindDimen;
import butterknife.BindFloat;
import butterknife.BindInt;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lordedex.api.interfaces.Lordedex;
import com.lordedex.massiv.activity.BaseActivity;
import com.toyotaconnected.share.R;

import map.MapPresenter;

public abstract class BaseMapFragment extends BaseFragment {

    @BindDimen(R.dimen.map_bounds_padding)
    int mapBoundsPadding;

    @BindDimen(R.dimen.map_bounds_minimum_bottom_padding)
    int mapBoundsMinimumBottomPadding;

    @BindFloat(R.dimen.map_zoom_level)
    float mapZoomLevel;

    @BindFloat(R.dimen.booked_map_zoom_level)
    float bookedMapZoomLevel;

    @BindInt(R.integer.map_zoom_speed)
    int mapZoomSpeed;

    protected SupportMapFragment mapFragment;
    protected MapPresenter mapPresenter;

    protected LatLng getCurrentLatLng() {
        return Lordedex.Companion.getInstance().getLatLng();
    }

    protected void notifyStartLocation(LatLng startLatLng) {
        // A host that is not a BaseActivity, or a detached fragment with no activity, makes this
        // call do nothing.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setStartLatLng(startLatLng);
        }
    }

    protected void notifyEndLocation(LatLng endLatLng) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setEndLatLng(endLatLng);
        }
    }

    protected void startPresenter() {
        // An inactive fragment or a presenter that is not yet set leaves the map untouched.
        if (isFragmentActive()) {
            if (mapPresenter != null) mapPresenter.start();
        }
    }

    protected void stopPresenter() {
        if (mapPresenter != null) mapPresenter.stop();
    }

    /** Redraws the current presenter's markers and points the camera again. */
    protected void refreshMap() {
        // The redraw happens only through startPresenter, so it is subject to the same activity
        // and null checks.
        startPresenter();
    }

    /** A load has finished: its progress closes and the map is redrawn. */
    protected void updateMap() {
        // hideProgress runs first, so the progress indicator closes even when refreshMap ends up
        // doing nothing.
        hideProgress();
        refreshMap();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCurrentLatLng();
    }

    @Override
    public void onPause() {
        if (mapPresenter != null) mapPresenter.pause();
        super.onPause();
    }
}
