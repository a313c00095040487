/*
 * Maps a country's ISO code and title between JSON and this model, on top of BaseModel. The
 * constructor reads both only when the inherited placeholder flag is false, and toJson adds them
 * to the base object, leaving out any field that is null.
 */
package model.profile;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Country extends BaseModel {
    public String isoCode;
    public String title;

    public Country(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            isoCode = JsonUtils.getString(jsonObject, "iso_code");
            title = JsonUtils.getString(jsonObject, "title");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("iso_code", isoCode);
            jsonObject.putOpt("title", title);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at ACountry toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
