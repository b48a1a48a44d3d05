package app.archive;

import android.view.View;
import android.widget.RadioGroup;

import dev.master.amfiveg.vpn.R;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Radio group change listener for connection mode selection.
 * 
 * Saves the index of the checked mode and shows the WebSocket
 * input fields only when the WebSocket SSL mode is checked.
 * 
 * @see OpenVPNClient for usage context
 */
public class ConnectionModeListener implements RadioGroup.OnCheckedChangeListener {
    /** Reference to the activity for mode management */
    public final OpenVPNClient activity;
    
    /**
     * Constructor for connection mode listener.
     * 
     * @param activity Activity for mode management
     */
    public ConnectionModeListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View rb = group.findViewById(checkedId);
        int index = group.indexOfChild(rb);
        activity.prefsEditor.putInt(StringDecoder.decode("",""), index).apply();
        activity.websocketLayout.setVisibility(checkedId == R.id.ssl_websocket_btn ? View.VISIBLE : View.GONE);
    }
}
