/*
 * Builds the language picker list and reads or writes the chosen language, keeping it through
 * KeyChainManager as a Language's JSON text. Reads fall back to English (code "en") whenever
 * nothing usable is stored, so getSelectedLanguage always returns a Language.
 */
package app.language;

import android.content.Context;

import app.keychain.KeyChainManager;
import app.model.language.Language;
import app.logging.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class LanguageManager {

    private Context context;

    public LanguageManager(Context context) {
        this.context = context;
    }

    private Language getDefaultLanguage() {
        return new Language("en", "English", true);
    }

    /**
     * Re-reads and parses the stored language on every call, so getLanguages does one preference
     * read per language. When the read or parse fails, the default makes "en" the current
     * language.
     */
    private boolean isCurrentLanguage(String languageCode) {
        Language currentLanguage;
        try {
            String selectedLanguage = KeyChainManager.getSelectedLanguage(this.context);
            currentLanguage = new Language(new JSONObject(selectedLanguage));
        } catch (Exception e) {
            e.printStackTrace();
            currentLanguage = getDefaultLanguage();
        }
        return languageCode.equalsIgnoreCase(currentLanguage.getLanguageShort());
    }

    public ArrayList<Language> getLanguages() {
        ArrayList<Language> languages = new ArrayList<>();
        try {
            // Pairs each enum value with languageNames by index, for example ar with "العربية". If
            // the array were shorter, the index exception is caught and the languages built so far
            // are returned.
            for (int i = 0; i < LanguageConstants.LanguageCode.values().length; i++) {
                Enum languageCode = LanguageConstants.LanguageCode.values()[i];
                String languageName = LanguageConstants.languageNames[i];
                languages.add(new Language(languageCode.toString(), languageName, isCurrentLanguage(languageCode.toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languages;
    }

    public Language getSelectedLanguage() {
        try {
            String language = KeyChainManager.getSelectedLanguage(this.context);
            return new Language(new JSONObject(language));
        } catch (Exception e) {
            Logger.debug("Exception in getSelectedLanguage " + e.getMessage());
            return getDefaultLanguage();
        }
    }

    /**
     * A null argument leaves the stored choice unchanged. If serialising throws, English is stored
     * instead.
     */
    public void setSelectedLanguage(Language language) {
        try {
            if (language != null) {
                KeyChainManager.setSelectedLanguage(context, language.toJson().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            KeyChainManager.setSelectedLanguage(context, getDefaultLanguage().toJson().toString());
        }
    }
}
