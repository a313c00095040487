package com.seldatix.driver.common;

import com.google.android.gms.maps.model.LatLng;

public class Coordinates {
        // field names are the keys read by DataSnapshot.getValue(Coordinates.class)
        double a;
        double b;

        /**
         * a is used as latitude and b as longitude, in LatLng constructor order.
         */
        public LatLng toLatLng(){
            return new LatLng(a,b);
        }
    }
