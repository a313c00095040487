// Stand-in for Google Maps (com.google.android.gms.maps, a renderer), which can't run here.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius = 0.0;
    private int strokeColor = 0xff000000;
    private int fillColor = 0;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        if (center == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.center = center;
        return this;
    }

    /** Radius in meters; must be zero or more. */
    public CircleOptions radius(double radius) {
        if (radius < 0.0) {
            throw new IllegalArgumentException("radius must be zero or greater");
        }
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** Stroke width in screen pixels; must be zero or more. The stand-in draws no stroke, so it is only checked. */
    public CircleOptions strokeWidth(float width) {
        if (width < 0.0f) {
            throw new IllegalArgumentException("stroke width is negative");
        }
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
