/*
 * Parses a circular map zone from a Firebase snapshot: center, radius, fill and stroke colors, and
 * optional TimeWindow entries. Coordinates and radius are kept as strings and parsed on every
 * getter call.
 */
package com.seldatix.driver.common;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.BaseModel;

public class GeoZone extends BaseModel {
    private String latitude;
    private String longitude;
    private String color;
    private String radius;
    private String stroke;
    ArrayList<TimeWindow> windows;

    public GeoZone(DataSnapshot ds) {
        try {

            // Fields are read in this order, and any exception skips the rest. A missing color
            // therefore leaves every later field null.
            this.color = ds.child("color").getValue().toString();
            this.latitude = ds.child("latitude").getValue().toString();
            this.longitude = ds.child("longitude").getValue().toString();
            this.radius = ds.child("radius").getValue().toString();
            this.stroke = ds.hasChild("stroke")?ds.child("stroke").getValue().toString():"#000000";
            // windows stays null when there is no window child, and becomes an empty list when
            // that child has no entries.
            if (ds.hasChild("window"))
                parseWindow(ds.child("window"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseWindow(DataSnapshot ds) {
        windows = new ArrayList<>();
        Iterator<DataSnapshot> itr = ds.getChildren().iterator();
        while (itr.hasNext()) {
            try {
                // Each entry has its own guard, so one bad entry does not drop the others.
                windows.add(new TimeWindow(itr.next()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getColor() {
        return color;
    }

    public LatLng getLatLng() {
        // Throws if either coordinate is missing or not numeric.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public double getRadius() {
        return Double.parseDouble(radius);
    }

    public String getStroke() {
        return this.stroke;
    }

    public ArrayList<TimeWindow> getWindows() {
        return windows;
    }
}
