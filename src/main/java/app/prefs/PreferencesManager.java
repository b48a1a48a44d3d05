/*
 * Wraps an EncryptedPreferences store behind typed getters and setters, each keyed by a string
 * that StringDecoder produces at the moment of the call. The constructor fills the static
 * preferences and editor fields, so every accessor needs a PreferencesManager to have been built
 * first, normally through getInstance. When a key is absent, getters return fixed defaults (false,
 * an empty string or 0). Setters all write through the one shared editor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.StringDecoder;

public class PreferencesManager {

    public final String key = StringDecoder.decode("","");

    public Context context;

    public static PreferencesManager instance;
    /**
     * Static and reassigned by every constructor call, so all instances read from the store of the
     * most recently built one.
     */
    public static EncryptedPreferences preferences;
    public static SharedPreferences.Editor editor;

    static {
        // Decoded once on class load; the result is not kept
        StringDecoder.decode("","");
    }

    public PreferencesManager(Context context) {
        StringDecoder.decode("","");
        StringDecoder.decode("","");
        this.context = context;
        preferences = new EncryptedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * Creates the single instance on the first call; later calls return it and ignore the context
     * they pass.
     */
    public static PreferencesManager getInstance(Context context) {
        if(instance == null)
            instance = new PreferencesManager(context);

        return instance;
    }

    /**
     * Appends one decoded piece per character of value, so a three-character input yields that
     * piece three times. A null value throws on length().
     */
    public static String convert(String value) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
            s.append(StringDecoder.decode("",""));
        return s.toString();
    }


    public boolean isEnabled() {
        return preferences.getBoolean(StringDecoder.decode("",""), false);
    }

    public String getSessionId() {
        return preferences.getString(StringDecoder.decode("",""), "");
    }

    public String getUserId() {
        return preferences.getString(StringDecoder.decode("",""), "");
    }

    public String getAccountName() {
        // Removes every occurrence of a second decoded substring from the stored value; an absent
        // key still yields the empty default.
        return preferences.getString(StringDecoder.decode("",""), "").replace(StringDecoder.decode("",""),"");
    }

    public String getEmail() {
        return preferences.getString(StringDecoder.decode("",""), "");
    }

    public String getToken() {
        return preferences.getString(StringDecoder.decode("",""), "");
    }

    public int getVersion() {
        return preferences.getInt(StringDecoder.decode("",""), 0);
    }

    public String getLocale() {
        return preferences.getString(StringDecoder.decode("",""), "");
    }

    public boolean isFirstRun() {
        return preferences.getBoolean(StringDecoder.decode("",""), false);
    }

    public boolean isNotificationsEnabled() {
        return preferences.getBoolean(StringDecoder.decode("",""), false);
    }

    public boolean isSoundEnabled(){
        return preferences.getBoolean(StringDecoder.decode("",""), false);
    }

    public void setEnabled(boolean enabled){
        // apply() updates the in-memory values at once and writes to disk asynchronously,
        // reporting no success or failure to the caller.
        editor.putBoolean(StringDecoder.decode("",""), enabled).apply();
    }

    public void setSessionId(String sessionId) {
        editor.putString(StringDecoder.decode("",""), sessionId).apply();
    }

    public void setUserName(String userName) {
        editor.putString(StringDecoder.decode("",""), userName).apply();
    }

    public void setAuthToken(String token) {
        editor.putString(StringDecoder.decode("",""), token).apply();
    }

    public void setLocale(String locale) {
        editor.putString(StringDecoder.decode("",""), locale).apply();
    }

    public void setVersion(int version) {
        editor.putInt(StringDecoder.decode("",""), version).apply();
    }

    public void selectServer(String server) {
        editor.putString(StringDecoder.decode("",""), server).apply();
    }

    /**
     * Reads the same flag as isEnabled, so setEnabled controls both.
     */
    public boolean isUdpMode() {
        return isEnabled();
    }

}
