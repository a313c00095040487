/*
 * Maps a one-time code and its creation time between JSON and this model, on top of BaseModel.
 * Both are kept as strings. The constructor reads them only when the inherited placeholder flag is
 * false, and toJson writes them back under the same keys, leaving out nulls.
 */
package model.profile;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Otp extends BaseModel {
    public String codeCreatedAt;
    public String code;

    public Otp(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            codeCreatedAt = JsonUtils.getString(jsonObject, "code_created_at");
            code = JsonUtils.getString(jsonObject, "code");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("code_created_at", codeCreatedAt);
            jsonObject.putOpt("code", code);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AOtp toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
