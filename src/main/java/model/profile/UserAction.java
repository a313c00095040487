/*
 * Maps five account status flags between JSON and this model, on top of BaseModel. The constructor
 * reads them only for input not marked as a placeholder, and toJson writes them back under the
 * same keys, so the flags keep their names through a read and a write.
 */
package model.profile;

import app.logging.Logger;
import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAction extends BaseModel {
    public boolean isTermsAccepted;
    public boolean isOtpVerified;
    public boolean isEmailVerified;
    public boolean isUserNameExist;
    public boolean isReferred;

    public UserAction(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            isTermsAccepted = JsonUtils.getBoolean(jsonObject, "is_terms_accepted");
            isOtpVerified = JsonUtils.getBoolean(jsonObject, "is_otp_verified");
            isEmailVerified = JsonUtils.getBoolean(jsonObject, "is_email_verified");
            isUserNameExist = JsonUtils.getBoolean(jsonObject, "is_user_name_exist");
            // This key begins with a capital I, unlike the other four, and toJson writes it the
            // same way.
            isReferred = JsonUtils.getBoolean(jsonObject, "Is_referred");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // Each boolean is boxed to a non-null Boolean, so putOpt never skips it and all five
            // keys are written, even for placeholder input, where every flag is false.
            jsonObject.putOpt("is_terms_accepted", isTermsAccepted);
            jsonObject.putOpt("is_otp_verified", isOtpVerified);
            jsonObject.putOpt("is_email_verified", isEmailVerified);
            jsonObject.putOpt("is_user_name_exist", isUserNameExist);
            jsonObject.putOpt("Is_referred", isReferred);
        } catch (JSONException e) {
            Logger.d("zhr_json", e.getMessage() + " at AUserAction toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }
}
