/*
 * Holds one cancellation reason's _id and text. toJson starts from the base class output and adds
 * both keys, mirroring what the constructor reads.
 */
package app.data.cancel;

import app.data.json.JsonUtils;
import app.model.BaseModel;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationReason extends BaseModel {
    private String id;
    private String reason;

    public CancellationReason(JSONObject json)
    {
        super(json);
        if(placeholder)
            return;

        this.id=JsonUtils.getString(json, "_id");
        this.reason=JsonUtils.getString(json, "reason");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json= super.toJson();
        try{
            // putOpt skips null values, so a missing id or reason is left out instead of being
            // written as JSON null; a JSONException is logged and the partial object is returned.
            json.putOpt("_id",this.id);
            json.putOpt("reason",this.reason);
        }catch (JSONException e)
        {
            Logger.debug("app_json",e.getMessage()+" at AReason toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public String getReason() {
        return reason;
    }

}
