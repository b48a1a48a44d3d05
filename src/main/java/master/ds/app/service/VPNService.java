/*
 * Extends a base VPN service with a foreground notification and traffic history, driven by the
 * base class's callbacks. onStateUpdate creates the notification and enters foreground on the
 * first update, and later updates only change its text; statusText also sets the static connected
 * flag. The traffic listener, added in onConnecting and removed in onPaused, writes totals into
 * the notification only while that flag is set. A once-a-second stats thread, restarted on each
 * start, records system totals into TrafficHistory.
 */
package master.ds.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.vpn.BaseVpnService;
import app.vpn.VpnStatus;
import app.vpn.VpnState;

import app.prefs.ByteFormatter;
import app.prefs.StatsCallbackHolder;
import app.prefs.TrafficHistory;

import dev.master.amfiveg.vpn.R;

import java.util.List;

import master.ds.app.activities.OpenVPNClient;

import traffic.TrafficSource;

import util.StringDecoder;

public class VPNService extends BaseVpnService {

    public static final String CHANNEL_ID = StringDecoder.decode("","");
    public static long startTime = 0;
    /**
     * Set only by statusText; the traffic listener checks it so traffic text does not overwrite a
     * connecting or disconnected status.
     */
    public static boolean connected = false;

    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public Thread statsThread;

    public VpnStatus.TrafficListener trafficListener;

    public VPNService() {
        // Created in the constructor so the same instance is added in onConnecting and removed in
        // onPaused.
        trafficListener = new VpnStatus.TrafficListener() {
            @Override
            public void onTrafficUpdate(long totalUp, long totalDown, long up, long down) {
                if (notificationBuilder != null && VpnStatus.isConnected() && connected) {
                    notificationBuilder.setContentText(String.format(
                            StringDecoder.decode("",""),
                            ByteFormatter.format(totalDown),
                            ByteFormatter.format(totalUp))
                    );
                    notificationManager.notify(StringDecoder.decode("","").hashCode(),
                            notificationBuilder.build());
                }
            }
        };
    }

    @Override
    public void onPaused() {
        // Nulling the builder makes the next onStateUpdate take its creation branch again, which
        // rebuilds the notification and calls startForeground.
        notificationManager.cancelAll();
        notificationBuilder = null;
        synchronized (VpnStatus.class) {
            VpnStatus.trafficListeners.remove(trafficListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTime = SystemClock.elapsedRealtime();
        if (statsThread != null) {
            statsThread.interrupt();
        }
        statsThread = new Thread(new VpnStatsLoop(startId));
        statsThread.start();

        if (!TrafficHistory.initialized) {
            TrafficHistory.init();
        }

        // Installs a callback with no overridden members, so the holder is non-null after each
        // start.
        StatsCallbackHolder.callback = new StatsCallbackHolder.StatsCallback() {
        };
        // Stats setup runs first; connection handling is left to the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnecting() {
        VpnStatus.addTrafficListener(trafficListener);
    }

    @Override
    public void onStateUpdate(VpnState state, Intent error) {
        // With an existing builder only the text changes; otherwise the notification, click intent
        // and channel are created and the service enters foreground state.
        if (notificationBuilder != null) {
            String connectionStatus = statusText(state);
            notificationBuilder.setContentText(connectionStatus);
            notificationManager.notify(CHANNEL_ID.hashCode(), notificationBuilder.build());

        } else {
            String connStatus = statusText(state);

            notificationBuilder = new Notification.Builder(VPNService.this)
                    .setSmallIcon(R.drawable.ic_vpn_connected)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(connStatus)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setLocalOnly(true)
                    .setCategory(StringDecoder.decode("",""))
                    .setUsesChronometer(true);

            Intent intent = new Intent(this, OpenVPNClient.class);
            intent.addCategory(StringDecoder.decode("",""));
            intent.setAction(StringDecoder.decode("",""));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getClass().getName(), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(CHANNEL_ID);
            }

            Notification notification = notificationBuilder.build();
            startForeground(CHANNEL_ID.hashCode(), notification);
        }
    }

    /**
     * Maps a state to its string and sets connected as a side effect: CONNECTED gives the
     * connected text and true, DISCONNECTED the disconnected text and false, and any other state,
     * such as CONNECTING, the connecting text and false.
     */
    public final String statusText(VpnState state) {
        int textId;
        if (state != VpnState.CONNECTED) {
            textId = state != VpnState.DISCONNECTED ? R.string.connecting : R.string.disconnected;
            connected = false;
        } else {
            textId = R.string.connected;
            connected = true;
        }
        return getString(textId);
    }

    public class VpnStatsLoop implements Runnable {
        public VpnStatsLoop(int startId) {
        }

        @Override
        public void run() {
            synchronized (this) {
                // Runs until interrupted by a restart or onDestroy, or until the thread's name
                // equals the decoded marker; wait(1000) needs this object's monitor.
                while (!StringDecoder.decode("","").equals(statsThread.getName())) {
                    refreshStats();
                    try {
                        this.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        /**
         * Only records totals into history; notification text comes from the traffic listener, and
         * exceptions are swallowed so the loop continues.
         */
        public void refreshStats() {
            try {
                List trafficStats = TrafficSource.getTotals();

                Long bytes_sent = (Long) trafficStats.get(0);
                Long bytes_recv = (Long) trafficStats.get(1);

                recordTraffic(bytes_recv, bytes_sent);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Stores the newest totals, then drops the oldest history sample and appends the newest, so
     * each list keeps its length; an exception, such as from an empty list, is printed.
     */
    public final void recordTraffic(Long trafficDown, Long trafficUp) {
        try {
            TrafficHistory.lastDown = trafficDown;
            TrafficHistory.lastUp = trafficUp;

            if (TrafficHistory.initialized) {
                TrafficHistory.downHistory.remove(0);
                TrafficHistory.upHistory.remove(0);
                TrafficHistory.downHistory.add(trafficDown);
                TrafficHistory.upHistory.add(trafficUp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(CHANNEL_ID );
    }

    @Override
    public void onDestroy() {
        // The stats thread is not tied to the base class's lifecycle, so it is interrupted here.
        if (statsThread != null) {
            statsThread.interrupt();
        }
        super.onDestroy();
    }
}
