// Stand-in for the Google Maps SDK's SupportMapFragment (play-services-maps, not served here): an
// androidx Fragment whose view is a plain map surface; getMapAsync hands its GoogleMap to the callback
// on the main thread once the fragment's view has been laid out.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private MapSurface surface;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surface = new MapSurface(inflater.getContext());
        map = new GoogleMap(surface);
        surface.onFirstLayout = () -> {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
            waiting.clear();
            for (OnMapReadyCallback callback : callbacks) getMapAsync(callback);
        };
        return surface;
    }

    @Override
    public void onDestroyView() {
        map.destroy();
        map = null;
        surface = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map == null || !surface.laidOut) {
            waiting.add(callback);
            return;
        }
        handler.post(() -> {
            // A view destroyed in the meantime: wait for the next one.
            if (map == null) waiting.add(callback);
            else callback.onMapReady(map);
        });
    }
}
