/*
 * Holds a trip's duration and distance as two Measure objects, read from JSON or from a Firebase
 * snapshot.
 */
package app.data.fare;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

/**
 * Time and distance of a trip
 */
public class TripMetrics extends BaseModel {

        private Measure distance;
        private Measure tripTime;
        /**
         * Package-private JSON constructor used by TripFare; both measures are built whatever
         * getJSONObject returns for their keys.
         */
        TripMetrics(JSONObject json) {
            super(json);
            if (placeholder)
                return;
            String amount = JsonUtils.getString(json, "amount");
            this.tripTime = new Measure(JsonUtils.getJSONObject(json, "trip_time"));
            this.distance = new Measure(JsonUtils.getJSONObject(json, "distance"));

        }

    public TripMetrics(com.google.firebase.database.DataSnapshot json) {
        try {
          com.google.firebase.database.DataSnapshot amountData= json.child("amount");
          com.google.firebase.database.DataSnapshot tripTimeData= json.child("trip_time");
          com.google.firebase.database.DataSnapshot distanceData= json.child("distance");
            // amount is read before the measures, so a null amount value makes toString throw, and
            // tripTime and distance are left null.
            String amount=   amountData.getValue().toString();
            this.tripTime = new Measure(tripTimeData);
            this.distance = new Measure(distanceData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Measure getDistance() {
        return distance;
    }

    public Measure getTripTime() {
        return tripTime;
    }
}
