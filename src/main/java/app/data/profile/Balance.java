/*
 * Holds a balance amount, message and currency code plus an isAdvance flag, and toJson writes them
 * back under the same keys the constructor reads.
 */
package app.data.profile;

import app.data.json.JsonUtils;
import app.model.BaseModel;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance extends BaseModel {

    boolean isAdvance;
    private String message, amount, currencyCode;

    public Balance(JSONObject json) {
        super(json);
        if (placeholder)
            return;

      this.isAdvance = JsonUtils.getBoolean(json, "isAdvance");
        this.message = JsonUtils.getString(json, "message");
        this.amount = JsonUtils.getString(json, "amount");
        this.currencyCode = JsonUtils.getString(json, "currency_code");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json= super.toJson();
        // isAdvance is boxed and so always written, while null strings are skipped by putOpt. A
        // JSONException is logged and the partly filled object is still returned.
        try{
            json.putOpt("isAdvance",this.isAdvance);
            json.putOpt("message",this.message);
            json.putOpt("amount",this.amount);
            json.putOpt("currency_code",this.currencyCode);
        }catch (JSONException e)
        {
            Logger.debug("app_json",e.getMessage()+" at ABalance toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public boolean isAdvance() {
        return isAdvance;
    }

}
