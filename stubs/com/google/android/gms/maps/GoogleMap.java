// Stand-in for Google Maps (com.google.android.gms.maps, a renderer), which can't run here.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map drawn in a MapView or SupportMapFragment. It keeps what it is given: markers, circles,
 * camera, padding, zoom preference and my-location switch; tests read them back through
 * the getters.
 */
public final class GoogleMap {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    private View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private final int[] padding = new int[4];
    private boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    /** Removes all markers and circles; the camera, padding and style stay. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    /** The stand-in draws no frames, so the camera is at its end position when this returns. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = resolve(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Raises the lowest zoom the camera may take (and the highest, if it was below); the camera is kept within them. */
    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (maxZoomPreference < this.minZoomPreference) {
            maxZoomPreference = this.minZoomPreference;
        }
        CameraPosition c = cameraPosition;
        cameraPosition = new CameraPosition(c.target, clampZoom(c.zoom), c.tilt, c.bearing);
    }

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Returns true if the style's JSON parses as an array of style rules (objects whose "stylers",
     * if any, is an array) or the style is null; otherwise false. The stand-in draws nothing, so
     * the style itself is not kept.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            return true;
        }
        try {
            JSONArray rules = new JSONArray(style.getJson());
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                if (rule.has("stylers")) {
                    rule.getJSONArray("stylers");
                }
            }
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        return true;
    }

    /** Stand-in getter for tests: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in getter for tests: the circles now on the map, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoomPreference, Math.min(maxZoomPreference, zoom));
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            CameraPosition p = update.position;
            return new CameraPosition(p.target, clampZoom(p.zoom), p.tilt, p.bearing);
        }
        return fit(update.bounds, update.padding);
    }

    /** The camera that shows the bounds in the map's view, less the map padding and {@code edge} pixels per side. */
    private CameraPosition fit(LatLngBounds bounds, int edge) {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.  Either wait until layout has "
                    + "occurred or use newLatLngBounds(LatLngBounds, int, int, int) which allows you to specify "
                    + "the map's dimensions.");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double widthDp = (width - padding[0] - padding[2] - 2.0 * edge) / density;
        double heightDp = (height - padding[1] - padding[3] - 2.0 * edge) / density;

        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double xFraction = lngSpan / 360.0;
        double yFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);

        double zoom;
        if (widthDp <= 0 || heightDp <= 0) {
            zoom = MIN_ZOOM;
        } else {
            double zoomX = xFraction == 0 ? MAX_ZOOM : log2(widthDp / 256.0 / xFraction);
            double zoomY = yFraction == 0 ? MAX_ZOOM : log2(heightDp / 256.0 / yFraction);
            zoom = Math.min(zoomX, zoomY);
        }
        CameraPosition c = cameraPosition;
        return new CameraPosition(bounds.getCenter(), clampZoom((float) zoom), c.tilt, c.bearing);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
