/*
 * Maps a person's first and last name between JSON and this model, on top of BaseModel, and joins
 * the two for display. The constructor reads them only when the inherited placeholder flag is
 * false, and toJson writes them back under the same keys.
 */
package model.profile;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserName extends BaseModel {
    public String firstName;
    public String lastName;

    public UserName(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            // An empty string is passed as the default for each name.
            firstName = JsonUtils.getStringOrDefault(jsonObject, "first_name", "");
            lastName = JsonUtils.getStringOrDefault(jsonObject, "last_name", "");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("first_name", firstName);
            jsonObject.putOpt("last_name", lastName);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AUserName toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Joins the names with one space, so "Ann" and "" give "Ann ", and with placeholder input both
     * fields are null and the result is "null null".
     */
    public String getFullName() {
        return firstName+" "+lastName;
    }
}
