/*
 * A pickup or dropoff stop parsed from JSON. It keeps the "time" string, exposed by getTime, which
 * stays null when the input is null.
 */
package app.model.ride;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class RideStop extends BaseModel
{
    private String time;

    public RideStop(JSONObject jsonObject) {
        super(jsonObject);

        if (!placeholder) {
            time = JsonUtils.getString(jsonObject, "time");
            String longitude = JsonUtils.getString(jsonObject, "longitude");
            String latitude = JsonUtils.getString(jsonObject, "latitude");
        }
    }

    public String getTime() {
        return time;
    }
}
