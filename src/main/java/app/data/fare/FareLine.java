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

     /**
      * Both the label and the value are kept as strings, so no number format is checked here.
      */
     public FareLine(JSONObject json) {
        super(json);
        if (placeholder)
            return;
        this.displayText = JsonUtils.getString(json, "display_text");
        this.value = JsonUtils.getString(json, "value");
    }
     public FareLine(com.google.firebase.database.b_2 dataSnapshot) {
        // A failed read is only printed. The field it was meant to fill, and any read after it,
        // stays null.
        try {
          displayText =  dataSnapshot.b("display_text").g().toString();
          value =  dataSnapshot.b("value").g().toString();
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
