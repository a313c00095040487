/*
 * Keeps only the online_session_id string from a session JSON object, in a public field that stays
 * null for placeholder instances.
 */
package app.data.profile;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

public class DriverSession extends BaseModel {
    public String onlineSessionId;

    public DriverSession(JSONObject json) {
        super(json);
        if (placeholder)
            return;

        this.onlineSessionId = JsonUtils.getString(json, "online_session_id");

    }
}
