/*
 * Maps an authentication token and an otp value between a JSON object and this model, on top of
 * whatever BaseModel itself reads and writes. The constructor fills both fields only when the
 * inherited placeholder flag is false, and toJson adds them to the object the base builds.
 */
package model.auth;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthentication extends BaseModel {
    public String token;
    public String otp;

    public UserAuthentication(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            token = JsonUtils.getString(jsonObject, "token");
            otp = JsonUtils.getString(jsonObject, "otp");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt skips a null value, so an unset field leaves out its key instead of writing a
            // JSON null.
            jsonObject.putOpt("token", token);
            jsonObject.putOpt("otp", otp);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AUserAuthentication toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
