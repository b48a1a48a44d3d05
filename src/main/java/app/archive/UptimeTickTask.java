package app.archive;

import android.os.SystemClock;

import java.util.TimerTask;

import app.vpn.VpnStatus;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import util.StringDecoder;

/**
 * Periodic task that updates the connection uptime display
 * by calculating elapsed time since the service started.
 * 
 * Uses SystemClock for time tracking that
 * isn't affected by system time changes.
 * 
 * @see OpenVPNClient for usage context
 */
public class UptimeTickTask extends TimerTask {
    /** Reference to the activity for UI updates */
    public final OpenVPNClient activity;
    
    /**
     * Constructor for uptime task.
     * 
     * @param activity Activity for UI updates
     */
    public UptimeTickTask(OpenVPNClient activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VpnStatus.isConnected()) {
                    int time_s = (int) (SystemClock.elapsedRealtime() - (activity.vpnManager.isUdpMode() ? UDPService.startTime : VPNService.startTime)) / 1000;
                    int second = time_s % 60;
                    int minute = (time_s / 60) % 60;
                    int hour = time_s / 3600;
                    activity.uptimeText.setText(String.format(StringDecoder.decode("", ""), hour, minute, second));
                }
            }
        });
    }
}
