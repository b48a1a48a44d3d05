/*
 * Static status hub. updateStateString records the latest state and tells every state listener.
 * logMessage writes to the Android log and forwards the line to the same listeners' onLog.
 * updateByteCount turns running totals into deltas for traffic listeners. Listeners are copied
 * before each round, so a listener can remove itself while being called; calls run on the
 * reporting thread.
 */
package app.vpn;

import android.content.Intent;
import android.util.Log;

import java.util.Vector;

/** The status hub: the last state reported, and the listeners told of each state, log line and byte count. */
public class VpnStatus {
    public interface StateListener {
        void onStateChanged(String state, String message, int resId, VpnState level, Intent intent);

        void onLog(String message);
    }

    public interface TrafficListener {
        void onTrafficUpdate(long totalUp, long totalDown, long up, long down);
    }

    public static final Vector<StateListener> stateListeners = new Vector<>();
    public static final Vector<TrafficListener> trafficListeners = new Vector<>();
    public static String lastState;
    public static String lastStateMessage;
    public static int lastStateResId;
    /**
     * Starts as DISCONNECTED, so the main screen's connect button offers to connect before any
     * state has been reported.
     */
    public static VpnState lastLevel = VpnState.DISCONNECTED;
    public static Intent lastIntent;
    public static long lastTotalUp;
    public static long lastTotalDown;

    public static synchronized void updateStateString(String state, String message, int resId, VpnState level) {
        lastState = state;
        lastStateMessage = message;
        lastStateResId = resId;
        lastLevel = level;
        // The intent is always cleared, and listeners always get null for it.
        lastIntent = null;
        for (StateListener listener : new Vector<>(stateListeners)) {
            listener.onStateChanged(state, message, resId, level, null);
        }
    }

    public static boolean isConnected() {
        return lastLevel == VpnState.CONNECTED;
    }

    public static void logError(int resId) {
        // Only the resource id is logged, in hex, for example E string 0x7f0a0012, not the text it
        // names.
        logMessage("E string 0x" + Integer.toHexString(resId));
    }

    public static void logInfo(int resId) {
        logMessage("I string 0x" + Integer.toHexString(resId));
    }

    public static void logException(Exception e) {
        logMessage(String.valueOf(e));
    }

    public static void logMessage(String message) {
        Log.i("VpnStatus", message);
        for (StateListener listener : new Vector<>(stateListeners)) {
            listener.onLog(message);
        }
    }

    public static synchronized void updateByteCount(long totalUp, long totalDown) {
        // Deltas since the previous call; totals of 5000 and then 8000 report an up delta of 3000.
        // The first call reports the whole total, since the stored totals start at 0.
        long up = totalUp - lastTotalUp;
        long down = totalDown - lastTotalDown;
        lastTotalUp = totalUp;
        lastTotalDown = totalDown;
        for (TrafficListener listener : new Vector<>(trafficListeners)) {
            listener.onTrafficUpdate(totalUp, totalDown, up, down);
        }
    }

    public static synchronized void addTrafficListener(TrafficListener listener) {
        // Duplicates are skipped here; state listeners are added with no such check.
        if (!trafficListeners.contains(listener)) {
            trafficListeners.add(listener);
        }
    }
}
