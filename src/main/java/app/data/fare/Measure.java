/*
 * Stores a unit and a value as strings, parsed from JSON or from a Firebase snapshot, without any
 * numeric conversion.
 */
package app.data.fare;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

/**
 * Measure either time or distance metric
 */
public class Measure extends BaseModel {
    String unit;
    String value;

    public Measure(JSONObject json) {
        super(json);
        if (placeholder)
            return;
        this.unit = JsonUtils.getString(json, "unit");
        this.value = JsonUtils.getString(json, "value");
    }
     Measure(com.google.firebase.database.DataSnapshot dataSnapshot) {
        try {
            // unit is read first; a null value there throws and skips the value read as well,
            // because both reads share one catch.
            unit =  dataSnapshot.child("unit").getValue().toString();
          value =  dataSnapshot.child("value").getValue().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }
}
