/*
 * Turns one Firebase booking snapshot into its key, pickup address, customer name and kiosk flag.
 * The constructor parses these once, and the getters return them as they are.
 */
package com.seldatix.driver.common;

import com.core.app.base.activity.ActivityHelper;
import com.google.firebase.database.DataSnapshot;
import com.seldatix.driver.R;

public class BookingInfo {

    private String bookingId;
    private String originAddress;
    private String customerName;
    private boolean kiosk=false;
    public boolean active = false;

    public BookingInfo(DataSnapshot ds) {
        try {
            this.bookingId = ds.getKey();
            // A missing origin_address falls back to the localized n_a string.
            this.originAddress = (ds.hasChild("origin_address")?ds.child("origin_address").getValue().toString():ActivityHelper.getInstance().getString(R.string.n_a));
            if(ds.hasChild("type"))
                this.kiosk = ds.child("type").getValue().toString().equalsIgnoreCase("kiosk");
            // The name stays null unless both parts exist, so a lone firstname gives null.
            if(ds.hasChild("firstname") && ds.hasChild("lastname"))
                this.customerName = ds.child("firstname").getValue().toString() +" "+ ds.child("lastname").getValue().toString();
        } catch (Exception e) {
            // A failure stops parsing at that point and leaves the later fields at their defaults.
            e.printStackTrace();
        }
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public boolean isKiosk() {
        return kiosk;
    }
}
