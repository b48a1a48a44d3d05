/*
 * Lazily created singleton holding one Counter of bytes sent and received. The counter's add
 * methods lock the counter, so several threads can add safely. formatBytes renders a count through
 * ByteFormatter and appends /s when it is a rate, for example 2048 as 2.0 KB/s.
 */
package app.prefs;

public class TrafficMonitor {
    public static TrafficMonitor instance;
    public final Counter stats = new Counter();

    public static synchronized TrafficMonitor getInstance() {
        // The class lock makes sure only one instance is ever created, even on a first call from
        // two threads.
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    public static class Counter {
        public long sent;
        public long received;

        public synchronized void addSent(long bytes) {
            sent += bytes;
        }

        public synchronized void addReceived(long bytes) {
            received += bytes;
        }

        public String formatBytes(long bytes, boolean perSecond) {
            return ByteFormatter.format(bytes) + (perSecond ? "/s" : "");
        }
    }
}
