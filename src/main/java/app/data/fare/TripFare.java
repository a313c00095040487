/*
 * Combines a trip's currency, status, fare breakup and time/distance metrics, built from a JSON
 * object or a Firebase snapshot, with a getter for each.
 */
package app.data.fare;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

public class TripFare extends BaseModel {

    private FareBreakup fareBreakup;
    private String currency;
    private String status;
    private TripMetrics tripInfo;

    public TripFare(JSONObject json) {
        super(json);
        if (placeholder)
            return;

        String rideId = JsonUtils.getString(json, "_id");
        this.currency = JsonUtils.getString(json, "currency");
        this.status = JsonUtils.getString(json, "status");
        // In the JSON path both nested objects are always constructed, whereas the snapshot path
        // builds each one only when its child exists and otherwise leaves it null.
        this.fareBreakup = new FareBreakup(JsonUtils.getJSONObject(json, "fare_breakup"));
        this.tripInfo = new TripMetrics(JsonUtils.getJSONObject(json, "trip_info"));


    }

    /**
     * Steps run in the order fare breakup, trip info, currency, status; an exception in one step
     * skips all later ones.
     */
    public TripFare(com.google.firebase.database.DataSnapshot json) {
        try {
          if(json.hasChild("fare_breakup"))
              this.fareBreakup =new FareBreakup(json.child("fare_breakup"));

          if(json.hasChild("trip_info"))
              this.tripInfo =new TripMetrics(json.child("trip_info"));
          if(json.hasChild("_id"))
            json.child("_id").getValue().toString();
          if(json.hasChild("currency"))
              this.currency =  json.child("currency").getValue().toString();
          if(json.hasChild("status"))
              this.status =  json.child("status").getValue().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrency() {
        return currency;
    }

    public FareBreakup getFareBreakup() {
        return fareBreakup;
    }

    public String getStatus() {
        return status;
    }

    public TripMetrics getTripInfo() {
        return tripInfo;
    }

    /**
     * The constant names are lowercase, so name() and valueOf() work with exactly "paid" and
     * "unpaid".
     */
    public enum PaymentStatus {
        paid, unpaid
    }
}
