package com.seldatix.driver.common;

import com.google.android.gms.maps.model.LatLng;

public class Coordinates {
        // field names are the keys read by DataSnapshot.getValue(Coordinates.class)
        public double latitude;
        public double longitude;

        public LatLng toLatLng(){
            return new LatLng(latitude,longitude);
        }
    }
