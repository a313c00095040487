/*
 * Wraps a single Image nested under the original key, reading it with the constructor and writing
 * it back as a nested object in toJson.
 */
package model.profile;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTemplate extends BaseModel {
    public Image original;

    public ImageTemplate(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            // A new Image is created even when the key is absent, so after this branch original is
            // not null.
            original = new Image(JsonUtils.getJSONObject(jsonObject, "original"));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // original stays null for placeholder input, and this check keeps toJson from calling
            // into it.
            if (original!=null)
            jsonObject.putOpt("original", original.toJson());
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AImageTemplate toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
