/*
 * Keeps one shared StatsCallback in a static field, and a decode method that returns its argument
 * unchanged.
 */
package app.prefs;

public class StatsCallbackHolder {
    public interface StatsCallback {
    }

    public static StatsCallback callback;

    /** The archive's text is hidden like the code's strings: it is returned as it is. */
    public static String decode(String text) {
        return text;
    }
}
