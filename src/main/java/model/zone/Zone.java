/*
 * Maps a zone's id, name and polyutils string between JSON and this model, on top of BaseModel.
 * The constructor reads them only when the inherited placeholder flag is false, and toJson writes
 * them back under the same keys, leaving out any that are null.
 */
package model.zone;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Zone extends BaseModel {
    private String zoneId;
    private String name;
    private String polyutils;

    public Zone(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            zoneId = JsonUtils.getString(jsonObject, "_id");
            name = JsonUtils.getString(jsonObject, "name");
            // polyutils is kept as a plain string; this class neither parses nor checks it.
            polyutils = JsonUtils.getString(jsonObject, "polyutils");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // The id goes back under _id, the key it was read from, so read and write agree on all
            // three keys.
            jsonObject.putOpt("_id", zoneId);
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("polyutils", polyutils);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AZone toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
