package app.archive;

import android.content.DialogInterface;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Click listener for disconnect confirmation dialog.
 * 
 * Stops the connection and reports the new status.
 * 
 * @see OpenVPNClient for usage context
 */
public class DisconnectListener implements DialogInterface.OnClickListener {
    /** Reference to the activity for disconnection management */
    public final ActivityHolder host;

    /**
     * Constructor for disconnect listener.
     * 
     * @param host Activity holder for disconnection management
     */
    public DisconnectListener(ActivityHolder host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OpenVPNClient activity = host.activity;
        Objects.requireNonNull(activity);
        host.activity.stopConnection();
        host.activity.showToast(StringDecoder.decode("",""));
    }
}
