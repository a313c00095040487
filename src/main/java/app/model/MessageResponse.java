/*
 * Wraps a server reply carrying "message" and "status" strings. A null JSON object leaves both
 * null, because BaseModel marks it as a placeholder and the reads are skipped.
 */
package app.model;

import org.json.JSONObject;

import app.data.json.JsonUtils;

public class MessageResponse extends BaseModel {

    private String message;
    private String status;

    public MessageResponse(JSONObject jsonObject) {
        super(jsonObject);

        if (!placeholder) {
            message = JsonUtils.getString(jsonObject, "message");
            status = JsonUtils.getString(jsonObject, "status");
            JsonUtils.getString(jsonObject, "success");
        }
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
