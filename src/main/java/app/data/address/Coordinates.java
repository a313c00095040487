/*
 * Reads latitude and longitude as doubles from a JSON object; a placeholder instance skips both
 * reads and keeps them at 0.0.
 */
package app.data.address;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

public class Coordinates extends BaseModel {

    private double latitude, longitude;

    public Coordinates(JSONObject json) {
        super(json);
        if (placeholder)
            return;

        latitude = JsonUtils.getDouble(json, "latitude");
        longitude = JsonUtils.getDouble(json, "longitude");

    }

}
