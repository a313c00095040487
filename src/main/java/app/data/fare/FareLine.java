/*
 * Holds a fare line's label and value as strings, read from JSON or from a Firebase snapshot.
 */
package app.data.fare;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

/**
 * A line item in the trip fare
 */
public class FareLine extends BaseModel {
    String displayText;
    String value;

     public FareLine(JSONObject json) {
        super(json);
        if (placeholder)
            return;
        this.displayText = JsonUtils.getString(json, "display_text");
        this.value = JsonUtils.getString(json, "value");
    }
     public FareLine(com.google.firebase.database.DataSnapshot dataSnapshot) {
        try {
          // A null getValue() makes toString throw before value is read, so both fields stay null
          // and only a stack trace is printed.
          displayText =  dataSnapshot.child("display_text").getValue().toString();
          value =  dataSnapshot.child("value").getValue().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getValue() {
        return value;
    }
}
