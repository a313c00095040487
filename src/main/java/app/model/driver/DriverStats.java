/*
 * Reads a driver's activity figures from JSON as strings and exposes them through getters. Each
 * value is stored as the raw text found under its key, with no number parsing.
 */
package app.model.driver;

import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONObject;

public class DriverStats  extends BaseModel {

    private String activeHours;
    private String cancelledByDriverCount;
    private String totalBookingCompletedCount;
    private String totalNotAccepted;

    public DriverStats(JSONObject jsonObject){
        super(jsonObject);
        if (!placeholder) {
            activeHours = JsonUtils.getString(jsonObject,"activeHours");
            JsonUtils.getString(jsonObject,"bookingCount");
            totalBookingCompletedCount = JsonUtils.getString(jsonObject,"totalBookingCompletedCount");
            // The JSON key uses a lowercase "d" in "Bydriver", unlike the field name, and has to
            // match that exact spelling.
            cancelledByDriverCount = JsonUtils.getString(jsonObject,"cancelledBydriverCount");
            totalNotAccepted = JsonUtils.getString(jsonObject,"totalNotAccepted");
        }
    }

    public String getActiveHours() {
        return activeHours;
    }

    public String getCancelledByDriverCount() {
        return cancelledByDriverCount;
    }

    public String getTotalBookingCompletedCount() {
        return totalBookingCompletedCount;
    }

    public String getTotalNotAccepted() {
        return totalNotAccepted;
    }
}
