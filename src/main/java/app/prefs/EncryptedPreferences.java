/*
 * Wraps the private SharedPreferences file secure_prefs so that every key and every string value
 * is stored as Base64 text of its UTF-8 bytes. Reads encode the key the same way and decode the
 * value. The editor writes every number and boolean as its decimal text, so getInt and getBoolean
 * parse text back. Entries written straight to the underlying preferences are not found under the
 * encoded keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Preferences whose keys and values are stored encoded, each value as text, in a private file. */
public class EncryptedPreferences {
    public final SharedPreferences preferences;

    public EncryptedPreferences(Context context) {
        preferences = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
    }

    public static String encrypt(String value) {
        // NO_WRAP keeps the output on one line, and the same input always encodes to the same
        // text, so a key finds its stored entry.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String value) {
        // Android's Base64.decode throws IllegalArgumentException for text that is not valid
        // Base64.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public String getString(String key, String defValue) {
        // A null raw default separates a missing key from a stored one, so defValue is returned as
        // given rather than decoded.
        String value = preferences.getString(encrypt(key), null);
        return value == null ? defValue : decrypt(value);
    }

    /** The default when the stored text is not a number. */
    public int getInt(String key, int defValue) {
        try {
            // For a missing key, the default round-trips through its text form.
            return Integer.parseInt(getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        // parseBoolean gives true only for the text true in any case, so a stored non-boolean
        // reads as false, not as defValue.
        return Boolean.parseBoolean(getString(key, String.valueOf(defValue)));
    }

    public EncryptedEditor edit() {
        return new EncryptedEditor(preferences.edit());
    }

    /**
     * Every put stores text, so values written as long, float or boolean come back only through
     * getString or the matching parse.
     */
    public static class EncryptedEditor implements SharedPreferences.Editor {
        public final SharedPreferences.Editor editor;

        public EncryptedEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public EncryptedEditor putString(String key, String value) {
            // A null value is written as null rather than encoded.
            editor.putString(encrypt(key), value == null ? null : encrypt(value));
            return this;
        }

        @Override
        public EncryptedEditor putStringSet(String key, Set<String> values) {
            // Each element is encoded on its own; a null set or null element throws a
            // NullPointerException.
            Set<String> encrypted = new HashSet<>();
            for (String value : values) {
                encrypted.add(encrypt(value));
            }
            editor.putStringSet(encrypt(key), encrypted);
            return this;
        }

        @Override
        public EncryptedEditor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public EncryptedEditor putLong(String key, long value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public EncryptedEditor putFloat(String key, float value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public EncryptedEditor putBoolean(String key, boolean value) {
            return putString(key, String.valueOf(value));
        }

        @Override
        public EncryptedEditor remove(String key) {
            editor.remove(encrypt(key));
            return this;
        }

        @Override
        public EncryptedEditor clear() {
            // clear removes every entry in the file, encoded or not, once committed.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // commit writes synchronously and reports success; apply below writes in the
            // background and reports nothing.
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
