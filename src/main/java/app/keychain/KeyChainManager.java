/*
 * Persists app session data in app preferences under enum-named keys: access token, device token,
 * base URL, selected language, test-build flag, driver profile, booking and stats filters and a
 * sound choice. Every method is static and builds a fresh Preferences from the given Context, so
 * the class itself holds no state between calls. Plain strings are stored as given, while model
 * objects are written as their toJson text and read back by parsing a JSONObject into the model's
 * constructor. Every writer ends with commit. Token and language readers throw KeyChainException
 * on an empty string, while object readers return null when parsing raises a JSONException.
 */
package app.keychain;

import android.content.Context;

import com.mobile.app.core.auth.AccessToken;
import app.model.KeyChainException;
import app.model.SoundItem;
import app.model.bookingfilter.BookingFilter;
import app.model.bookingfilter.DateFilter;
import app.data.profile.Driver;
import app.logging.Logger;
import app.preferences.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyChainManager {

    /**
     * Each constant's name, through toString, is the literal preference key string, so renaming a
     * constant stops reads from finding values already stored under the old name.
     */
    private enum Key {
        usrDetails,
        usrName,
        passwd,
        accessToken,
        regId,
        versionCode,
        booking,
        deviceToken,
        baseURL,
        userTemplate,
        driverDetails, filter, statsFilter,
        REF_ID,
        IS_TEST_BUILD, selected_language
        , is_language_selected, ba_sound
    }


    /**
     * Wraps the stored token string in an AccessToken, and an empty string throws
     * KeyChainException. A placeholder such as "token is null" written by setAccessToken is
     * non-empty, so it comes back wrapped instead of throwing.
     */
    public static AccessToken getAccessToken(Context context) throws KeyChainException {
        Logger.debug("getAccessToken IN ========>>");
        Preferences preferences = new Preferences(context);
        String oAuthToken = preferences.getString(Key.accessToken.toString());
        if (oAuthToken.isEmpty()) {
            throw new KeyChainException("Auth Token is empty. Auth Token is " + oAuthToken);
        }
        return new AccessToken(oAuthToken);

    }

    /**
     * Returns the raw stored string, which LanguageManager writes as a Language's JSON text and
     * parses itself. An empty value throws KeyChainException.
     */
    public static String getSelectedLanguage(Context context) throws KeyChainException {
        Logger.debug("getDriverRefID IN ========>>");
        Preferences preferences = new Preferences(context);
        String selectedLanguage = preferences.getString(Key.selected_language.toString());
        if (selectedLanguage.isEmpty()) {
            throw new KeyChainException("selectedLanguage is empty. selectedLanguage is " + selectedLanguage);
        }
        return selectedLanguage;
    }

    /**
     * Parses the stored text into a SoundItem. When a JSONException is raised, it prints the stack
     * trace, logs, and returns null, so callers must handle null.
     */
    public static SoundItem getBaSound(Context context) {
        Logger.debug("getAccessToken IN ========>>");
        SoundItem soundItem = null;
        Preferences preferences = new Preferences(context);
        try {
            JSONObject object = new JSONObject(preferences.getString(Key.ba_sound.toString()));
            soundItem = new SoundItem(object);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug(e.getMessage() + " At getDriverDetails(...) of KeyChainManager");
        }
        return soundItem;
    }

    /**
     * Same empty-check rule as getAccessToken. A stored "deviceToken is null" placeholder passes
     * the check and is returned as the token.
     */
    public static String getDeviceToken(Context context) throws KeyChainException {
        Logger.debug("getDeviceToken IN ========>>");
        Preferences preferences = new Preferences(context);
        String deviceToken = preferences.getString(Key.deviceToken.toString());
        if (deviceToken.isEmpty()) {
            throw new KeyChainException("deviceToken is empty. deviceToken is " + deviceToken);
        }
        return deviceToken;
    }


    /**
     * Same parse-or-null pattern as getBaSound, rebuilding the Driver from the JSON that
     * setDriverDetails wrote.
     */
    public static Driver getDriverDetails(Context context) {
        Driver driver = null;
        Preferences preferences = new Preferences(context);
        try {
            JSONObject object = new JSONObject(preferences.getString(Key.driverDetails.toString()));
            driver = new Driver(object);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug(e.getMessage() + " At getDriverDetails(...) of KeyChainManager");
        }
        return driver;
    }

    /**
     * Same parse-or-null pattern, rebuilding the BookingFilter written by setFilter.
     */
    public static BookingFilter getFilter(Context context) {
        BookingFilter bookingFilter = null;
        Preferences preferences = new Preferences(context);
        try {
            JSONObject object = new JSONObject(preferences.getString(Key.filter.toString()));
            bookingFilter = new BookingFilter(object);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug(e.getMessage() + " At getFilter(...) of KeyChainManager");
        }
        return bookingFilter;
    }


    /**
     * Returns the flag written by setIsTestBuild. The value for a key never written depends on
     * Preferences.getBoolean.
     */
    public static Boolean getIsTestBuild(Context context) {
        Logger.debug("getIsTestBuild IN ========>>");
        Preferences preferences = new Preferences(context);
        return preferences.getBoolean(Key.IS_TEST_BUILD.toString());
    }


    /**
     * Same parse-or-null pattern, rebuilding the DateFilter written by setStatsFilter.
     */
    public static DateFilter getStatsFilter(Context context) {
        DateFilter dateFilter = null;
        Preferences preferences = new Preferences(context);
        try {
            JSONObject object = new JSONObject(preferences.getString(Key.statsFilter.toString()));
            dateFilter = new DateFilter(object);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug(e.getMessage() + " At getStatsFilter(...) of KeyChainManager");
        }
        return dateFilter;
    }

    /**
     * Removes only the access-token entry and leaves other keys in place. Each clear method pairs
     * remove with commit, as the setters pair put with commit.
     */
    public static void clearAccessToken(Context context) {
        Preferences preferences = new Preferences(context);
        preferences.remove(Key.accessToken.toString());
        preferences.commit();
    }


    public static void clearDriverDetails(Context context) {
        Preferences preferences = new Preferences(context);
        preferences.remove(Key.driverDetails.toString());
        preferences.commit();
    }

    public static void clearFilter(Context context) {
        Preferences preferences = new Preferences(context);
        preferences.remove(Key.filter.toString());
        preferences.commit();
    }

    public static void clearStatsFilter(Context context) {
        Preferences preferences = new Preferences(context);
        preferences.remove(Key.statsFilter.toString());
        preferences.commit();
    }


    /**
     * Overwrites any earlier token under the same key. The two null cases store different
     * placeholder texts, and only a real token string is stored unchanged.
     */
    public static void setAccessToken(Context context, AccessToken token) {
        Logger.debug("setAccessToken IN ========>>");
        Preferences preferences = new Preferences(context);
        // A missing token is stored as a descriptive placeholder text
        String regId = token == null ? "token is null" : token.getToken() == null ? "token.getToken() is null " : token.getToken();
        preferences.putString(Key.accessToken.toString(), regId);
        preferences.commit();
    }

    public static void setSelectedLanguage(Context context, String selectedLanguage) {
        Logger.debug("setDriverRefID IN ========>>");
        Preferences preferences = new Preferences(context);
        // A null argument stores the text "REF_ID is null", and any other value is stored
        // unchanged. That placeholder is not JSON, so LanguageManager's parse of it fails and it
        // falls back to English.
        String reference_id = selectedLanguage == null ? "REF_ID is null" : selectedLanguage == null ? "selectedLanguage is null " : selectedLanguage;
        preferences.putString(Key.selected_language.toString(), reference_id);
        preferences.commit();
    }

    /**
     * Rejects null before writing anything, so a previously stored sound stays in place when this
     * throws.
     */
    public static void setBaSound(Context context, SoundItem item) throws KeyChainException {
        Preferences preferences = new Preferences(context);
        if (item == null) {
            throw new KeyChainException("Filter is Missing ");
        }
        preferences.putString(Key.ba_sound.toString(), item.toJson().toString());
        preferences.commit();
    }

    public static void setBaseUrl(Context context, String baseURL) {
        Logger.debug("setDeviceToken IN ========>>");
        Preferences preferences = new Preferences(context);
        // A null URL is stored as the text "deviceToken is null" under the baseURL key, and any
        // other value is stored as given.
        String regId = baseURL == null ? "deviceToken is null" : baseURL == null ? "baseURL is null " : baseURL;
        preferences.putString(Key.baseURL.toString(), regId);
        preferences.commit();
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        Logger.debug("setDeviceToken IN ========>>");
        Preferences preferences = new Preferences(context);
        // For example, passing null stores "deviceToken is null", which getDeviceToken later
        // returns because it is non-empty.
        String regId = deviceToken == null ? "deviceToken is null" : deviceToken == null ? "deviceToken is null " : deviceToken;
        preferences.putString(Key.deviceToken.toString(), regId);
        preferences.commit();
    }

    /**
     * Throws on null before touching preferences, so the stored driver stays unchanged. Otherwise
     * the driver is serialised with toJson so getDriverDetails can rebuild it.
     */
    public static void setDriverDetails(Context context, Driver driver) throws KeyChainException {
        Preferences preferences = new Preferences(context);
        if (driver == null) {
            throw new KeyChainException("Driver Detail is Missing ");
        }
        preferences.putString(Key.driverDetails.toString(), driver.toJson().toString());
        preferences.commit();
    }


    /**
     * Throws on null before writing. Otherwise it stores the filter's JSON text for getFilter to
     * parse.
     */
    public static void setFilter(Context context, BookingFilter filter) throws KeyChainException {
        Preferences preferences = new Preferences(context);
        if (filter == null) {
            throw new KeyChainException("Filter is Missing ");
        }
        preferences.putString(Key.filter.toString(), filter.toJson().toString());
        preferences.commit();
    }

    /**
     * Stores the flag as a boolean, not a string, so it is read back with getBoolean.
     */
    public static void setIsTestBuild(Context context, boolean isTestBuild) {
        Logger.debug("setIsTestBuild IN ========>>");
        Preferences preferences = new Preferences(context);
        preferences.putBoolean(Key.IS_TEST_BUILD.toString(), isTestBuild);
        preferences.commit();
    }


    /**
     * Throws on null and keeps the old value. Otherwise it stores the DateFilter's JSON text for
     * getStatsFilter.
     */
    public static void setStatsFilter(Context context, DateFilter dateFilter) throws KeyChainException {
        Preferences preferences = new Preferences(context);
        if (dateFilter == null) {
            throw new KeyChainException("AStatsFilter is Missing ");
        }
        preferences.putString(Key.statsFilter.toString(), dateFilter.toJson().toString());
        preferences.commit();
    }


}
