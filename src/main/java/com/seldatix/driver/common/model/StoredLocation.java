/*
 * Stores a place in Realm with its coordinates kept as text and converted to a map LatLng on
 * demand; each new instance gets a random UUID as its id.
 */
package com.seldatix.driver.common.model;

import com.google.android.gms.maps.model.LatLng;

import app.logging.Logger;

import io.realm.RealmObject;

import java.util.UUID;

public class StoredLocation extends RealmObject {
    private String latitude;
    private String longitude;
    private String id;
    private String placeName;

    public StoredLocation() {
        setId(UUID.randomUUID().toString());
    }


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getId() {
        return id;
    }

    public String getPlaceName() {
        return placeName;
    }

    /**
     * Parses both strings as doubles: "12.5" and "-3.25" give LatLng(12.5, -3.25). A missing or
     * non-numeric value makes parsing throw, and then null is returned, so callers must check for
     * it. Both raw values are logged first.
     */
    public LatLng toLatLng() {
        try {
            Logger.error("latitude  " + getLatitude());
            Logger.error("longitude " + getLongitude());

            return new LatLng(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }


    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * The assign methods forward to the matching setters.
     */
    public void assignPlaceName(String _placeName) {
        setPlaceName(_placeName);
    }

    public void assignLatitude(String _latitude) {
        setLatitude(_latitude);
    }

    public void assignLongitude(String _longitude) {
        setLongitude(_longitude);
    }
}
