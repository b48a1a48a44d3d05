/*
 * Static traffic state shared across the app. init fills both history lists with WINDOW zeros and
 * sets initialized; the lists stay null until it runs, so callers must call init first.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The last byte totals, and a fixed window of them for each direction. */
public class TrafficHistory {
    public static final int WINDOW = 60;
    public static boolean initialized;
    public static List<Long> downHistory;
    public static List<Long> upHistory;
    public static long lastDown;
    public static long lastUp;

    /**
     * Synchronized on the class, so two callers cannot interleave their list replacement; a second
     * call resets both windows to zeros.
     */
    public static synchronized void init() {
        downHistory = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        upHistory = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        initialized = true;
    }
}
