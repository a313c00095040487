/*
 * Maps an image's title and url between JSON and this model, on top of BaseModel. The constructor
 * reads them only for input not marked as a placeholder, and toJson adds them to the base object,
 * leaving out null fields.
 */
package model.profile;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends BaseModel {
    public String title;
    public String url;

    public Image(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            title = JsonUtils.getString(jsonObject, "title");
            url = JsonUtils.getString(jsonObject, "url");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("title", title);
            jsonObject.putOpt("url", url);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AImage toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
