/*
 * Reads a vehicle's latitude and longitude as strings from a Firebase DataSnapshot or from JSON.
 */
package app.model.ride;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class VehicleLocation extends BaseModel
{
    public VehicleLocation(DataSnapshot snapshot) {
        // A missing "latitude" or "longitude" child throws on toString and is caught, so no
        // exception reaches the caller.
        try {
            String latitude = snapshot.child("latitude").getValue().toString();
            String longitude = snapshot.child("longitude").getValue().toString();




        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public VehicleLocation(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            String latitude = JsonUtils.getString(jsonObject, "latitude");
            String longitude = JsonUtils.getString(jsonObject, "longitude");



        }
    }
}
