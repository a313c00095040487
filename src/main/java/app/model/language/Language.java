/*
 * Models a language choice made of a short code, a display name and a flag. The JSON constructor
 * and toJson use the same three keys, so an object written by toJson reads back into the same
 * values.
 */
package app.model.language;

import app.logging.Logger;
import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Language extends BaseModel {

    private boolean appLang;
    private String languageShort;

    /**
     * Builds a language directly, without calling into JSON. The third argument sets the flag that
     * the JSON form stores as "isAppLang".
     */
    public Language(String languageShort, String languageString, boolean appLang) {
        this.languageString = languageString;
        this.languageShort = languageShort;
        this.appLang = appLang;
    }

    private String languageString;

    public Language(final JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            languageString = JsonUtils.getString(jsonObject, "languageString");
            languageShort = JsonUtils.getString(jsonObject, "languageShort");
            // Read as a boolean, and toJson writes it back under the same "isAppLang" key as a
            // JSON boolean.
            appLang = JsonUtils.getBoolean(jsonObject, "isAppLang");


        }
    }



    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.putOpt("languageString", languageString);
            jsonObject.putOpt("languageShort", languageShort);
            jsonObject.putOpt("isAppLang", appLang);

        } catch (JSONException e) {
            Logger.debug("zhr_json", e.getMessage() + " at ALanguage toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getLanguageShort() {
        return languageShort;
    }

    public String getLanguageString() {
        return languageString;
    }

    public boolean isAppLang() {
        return appLang;
    }
}
