/*
 * Wraps one private SharedPreferences file, named by prefsName, with a single editor opened in the
 * constructor and reused for every change. putString and putBoolean stage values and return this
 * for chaining, and remove also only stages. Nothing reaches storage until commit(), which writes
 * synchronously. Getters read stored values, so uncommitted changes are not seen, and missing keys
 * give "" or false.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around the app's shared preferences.
 *
 */
public class Preferences {

    private SharedPreferences.Editor    editor;
    private SharedPreferences prefs;
    private Context context;
    private String prefsName  = "AlAnwer";

    public Preferences(Context context) {
        this.context = context;

        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public Preferences commit() {
        editor.commit();
        return this;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    public Preferences putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public Preferences putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

}
