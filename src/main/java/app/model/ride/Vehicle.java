/*
 * Reads a vehicle's id, manufacturer, model, year, plate, colour and image URL from a Firebase
 * DataSnapshot or from JSON.
 */
package app.model.ride;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class Vehicle extends BaseModel {

    public Vehicle(DataSnapshot snapshot) {



        // Children are read in order. A missing one has a null value, so toString throws and the
        // catch skips the rest. This constructor runs BaseModel(), leaving placeholder true.
        try {
            snapshot.child("id").getValue().toString();
            snapshot.child("manufacturer").getValue().toString();
            snapshot.child("model").getValue().toString();
            snapshot.child("year").getValue().toString();
            snapshot.child("license_plate").getValue().toString();
            snapshot.child("color").getValue().toString();
            snapshot.child("image_url").getValue().toString();



        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public Vehicle(JSONObject jsonObject) {
        super(jsonObject);
        // Null JSON marks the object as a placeholder, so none of these keys are read.
        if (!placeholder) {
            String id = JsonUtils.getString(jsonObject, "id");
            String manufacturer = JsonUtils.getString(jsonObject, "manufacturer");
            String model = JsonUtils.getString(jsonObject, "model");
            String year = JsonUtils.getString(jsonObject, "year");
            String licensePlate = JsonUtils.getString(jsonObject, "license_plate");
            String color = JsonUtils.getString(jsonObject, "color");
            String imageUrl = JsonUtils.getString(jsonObject, "image_url");
        }
    }
}
