/*
 * Maps one connection state onto the owning activity's status label, input controls and circular
 * progress bar, then reacts to one particular status message. The activity comes from the
 * StatusHandler passed in, and since run() touches views it must run on the main thread.
 */
package app.archive;

import android.widget.Toast;

import dev.master.amfiveg.vpn.R;

import java.util.Objects;

import app.vpn.VpnState;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Applies a connection state to the status text and progress views.
 */
public class ConnectionStatusTask implements Runnable {
    public final StatusHandler outer;
    public final VpnState vpnState;
    public final String message;

    public ConnectionStatusTask(StatusHandler outer, VpnState vpnState, String message) {
        this.outer = outer;
        this.vpnState = vpnState;
        this.message = message;
    }

    @Override
    public void run() {
        // If the activity is null, run() stops here with a NullPointerException before any view is
        // touched.
        OpenVPNClient activity = outer.activity;
        VpnState state = vpnState;
        Objects.requireNonNull(activity);

        // WAIT and CONNECTING only advance the bar, to 30 and 55 percent, and lock the inputs;
        // they keep whatever colors were set before.
        if (state == VpnState.WAIT) {
            activity.statusText.setText(activity.getString(R.string.wait));
            activity.setInputsEnabled(false);
            activity.progressBar.setProgressWithAnimation(30f);
        } else if (state == VpnState.CONNECTING) {
            activity.statusText.setText(activity.getString(R.string.connecting));
            activity.setInputsEnabled(false);
            activity.progressBar.setProgressWithAnimation(55f);
        } else if (state == VpnState.CONNECTED) {
            activity.statusText.setText(activity.getString(R.string.connected));
            activity.setInputsEnabled(false);

            // Only the connected and disconnected states recolor the label and bar, so those
            // colors persist through the intermediate states.
            activity.statusText.setTextColor(activity.getResources().getColor(R.color.master_stop_bg));
            activity.progressBar.setProgressWithAnimation(100f);
            activity.progressBar.setColor(activity.getResources().getColor(R.color.master_stop_bg));
            Toast.makeText(activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            activity.onConnected();
        } else if (state == VpnState.DISCONNECTED || state == VpnState.STOPPED) {
            // STOPPED is handled like DISCONNECTED: the bar resets to 0 and the inputs unlock for
            // a new attempt.
            activity.statusText.setText(activity.getString(R.string.disconnected));
            activity.setInputsEnabled(true);

            activity.statusText.setTextColor(activity.getResources().getColor(R.color.master_start_bg));
            activity.progressBar.setProgressWithAnimation(0f);
            activity.progressBar.setColor(activity.getResources().getColor(R.color.master_start_bg));
        }

        // Runs for every state, including ones matched by no branch above; a match on the decoded
        // text shows a toast and calls the activity's handler.
        if (message.equals(StringDecoder.decode("", ""))) {
            Toast.makeText(outer.activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            outer.activity.handleStatusMessage();
        }
    }
}
