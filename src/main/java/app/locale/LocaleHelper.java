/*
 * Rebuilds the user's chosen Locale from the "language" and "country" strings kept in Preferences,
 * and returns null when the saved language is empty so callers can fall back to their own default.
 */
package app.locale;

import android.content.Context;

import java.util.Locale;

import app.preferences.Preferences;

public class LocaleHelper {

    public static Locale getSavedLocale(Context context) {
        Locale locale = null;
        Preferences preferences = new Preferences(context);
        String language = preferences.getString("language");
        String country = preferences.getString("country");
        if (!language.isEmpty()) {
            locale = new Locale(language, country);
        }

        return locale;
    }
}
