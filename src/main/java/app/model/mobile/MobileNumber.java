/*
 * Models a phone number made of a country code, the local number and a full number, and converts
 * it to and from JSON under matching snake_case keys.
 */
package app.model.mobile;

import app.logging.Logger;
import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumber extends BaseModel {

    private String countryCode;
    private String fullNumber;
    private String phoneNumber;

    public MobileNumber(final JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            countryCode = JsonUtils.getString(jsonObject, "country_code");
            phoneNumber = JsonUtils.getString(jsonObject, "phone_number");
            fullNumber = JsonUtils.getString(jsonObject, "full_mobile_number");
        }
    }



    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("country_code", countryCode);
            jsonObject.putOpt("phone_number", phoneNumber);
            jsonObject.putOpt("full_mobile_number", fullNumber);
        } catch (JSONException e) {
            Logger.debug("zhr_json", e.getMessage() + " at AMobile toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }



    /**
     * Joins the country code and the local number with one space, and leaves out fullNumber. A
     * null field prints as "null" through String.format.
     */
    public String toDisplayString() {
        return String.format("%s %s", countryCode, phoneNumber);
    }
}
