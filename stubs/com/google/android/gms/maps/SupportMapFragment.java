// Stand-in for Google Maps (com.google.android.gms.maps, a renderer), which can't run here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A fragment that shows a map; the map exists once the fragment's view is created and is handed to getMapAsync callbacks. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        for (OnMapReadyCallback callback : pending) {
            MapView.deliver(map, callback);
        }
        pending.clear();
        return view;
    }

    /** Must be called on the main thread; the callback runs there once the map exists (after the view is created). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        if (map == null) {
            pending.add(callback);
        } else {
            MapView.deliver(map, callback);
        }
    }
}
