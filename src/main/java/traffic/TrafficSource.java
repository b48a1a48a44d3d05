/*
 * Reads per-UID byte counters for the calling process from TrafficStats and returns them as a raw
 * two-element list of boxed Longs.
 */
package traffic;

import android.net.TrafficStats;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

public class TrafficSource {
    /** This app's bytes sent, then received. */
    public static List getTotals() {
        int uid = Process.myUid();
        return Arrays.asList(TrafficStats.getUidTxBytes(uid), TrafficStats.getUidRxBytes(uid));
    }
}
