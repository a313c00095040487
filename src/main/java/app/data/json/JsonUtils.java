/*
 * Each reader checks the object for null first, then hands off to the matching opt method of
 * org.json, which does the lenient conversion.
 */
package app.data.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Readers of JSON values that never throw: a missing or null key gives null, false, 0 or, for
 * getDouble, NaN. Numbers and booleans given as text are converted.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return getStringOrDefault(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return getStringOrDefault(json, key, defaultValue);
    }

    /**
     * isNull is true both for an absent key and for JSON null, so {"id": null} gives the default
     * rather than the text null, while {"id": 1234} gives "1234".
     */
    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        return (json == null || json.isNull(key)) ? defaultValue : json.optString(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // optBoolean also accepts the strings true and false, in any case.
        return json != null && json.optBoolean(key);
    }

    public static int getInt(JSONObject json, String key) {
        // optInt truncates: "3.7" or 3.7 gives 3, and unparsable text gives 0.
        return (json == null) ? 0 : json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return (json == null) ? 0 : json.optLong(key);
    }

    public static float getFloat(JSONObject json, String key) {
        return (json == null) ? 0 : (float) json.optDouble(key, 0);
    }

    public static double getDouble(JSONObject json, String key) {
        // Unlike getFloat, a missing value gives NaN here, so a check for it needs Double.isNaN,
        // not a comparison with 0.
        return (json == null) ? Double.NaN : json.optDouble(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return (json == null) ? null : json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return (json == null) ? null : json.optJSONArray(key);
    }
}
