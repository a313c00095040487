/*
 * Reads a company's id, name and isOutsideDriver flag, and toJson serialises them back under the
 * same keys on top of the base output.
 */
package app.data.profile;

import app.data.json.JsonUtils;
import app.model.BaseModel;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Company extends BaseModel {
    private String id;
    private boolean isOutsideDriver;
    private String name;

    public Company(JSONObject json) {
        super(json);
        if (placeholder)
            return;

        this.id = JsonUtils.getString(json, "id");
        this.isOutsideDriver=JsonUtils.getBoolean(json,"isOutsideDriver");
        this.name = JsonUtils.getString(json, "name");
    }
    @Override
    public JSONObject toJson() {
        JSONObject json= super.toJson();
        // isOutsideDriver is always present in the output, and is false after a placeholder
        // construction; a null id or name is left out by putOpt.
        try{
            json.putOpt("id",this.id);
            json.putOpt("isOutsideDriver",this.isOutsideDriver);
            json.putOpt("name",this.name);

        }catch (JSONException e)
        {
            Logger.debug("app_json",e.getMessage()+" at ACompany toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }
}
