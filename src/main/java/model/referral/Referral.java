/*
 * Reads the referral count, kept as a string, from the referralCounts key, skipping it for
 * placeholder input.
 */
package model.referral;

import app.model.BaseModel;

import app.data.json.JsonUtils;

import org.json.JSONObject;

public class Referral extends BaseModel {
    public String referralCounts;

    public Referral(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            referralCounts = JsonUtils.getString(jsonObject, "referralCounts");
        }
    }
}
