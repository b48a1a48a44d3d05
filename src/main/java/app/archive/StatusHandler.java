/*
 * Bridges VPN status reports to the main activity. Each state change is posted to the activity's
 * UI thread as a ConnectionStatusTask, because VpnStatus calls listeners on whatever thread
 * reported the state.
 */
package app.archive;

import android.content.Intent;

import app.vpn.VpnState;
import app.vpn.VpnStatus;

import master.ds.app.activities.OpenVPNClient;

/** Shows each reported state on the main screen, on the UI thread. */
public class StatusHandler implements VpnStatus.StateListener {
    public final OpenVPNClient activity;

    public StatusHandler(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(String state, String message, int resId, VpnState level, Intent intent) {
        // Only the level and message reach the task; the state name, resource id and intent are
        // dropped.
        activity.runOnUiThread(new ConnectionStatusTask(this, level, message));
    }

    /**
     * Log lines are ignored by this listener.
     */
    @Override
    public void onLog(String message) {
    }
}
