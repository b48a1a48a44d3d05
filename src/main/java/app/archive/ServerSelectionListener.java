package app.archive;

import android.view.View;
import android.widget.AdapterView;

import app.prefs.PreferencesManager;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Item selection listener for server selection spinner.
 * 
 * Saves the selected position to preferences, passes the selected server
 * on, and shows the extra input layout only for the second entry.
 * 
 * @see OpenVPNClient for usage context
 */
public class ServerSelectionListener implements AdapterView.OnItemSelectedListener {
    /** Reference to the activity for server selection management */
    public final OpenVPNClient activity;
    
    /**
     * Constructor for server selection listener.
     * 
     * @param activity Activity for server selection management
     */
    public ServerSelectionListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            String server = activity.servers.get(position)[0];
            Objects.requireNonNull(activity.vpnManager);
            PreferencesManager.editor.putInt(StringDecoder.decode("",""), position).apply();
            activity.vpnManager.selectServer(server);
        } catch (Exception ignore) {
        }
        activity.secondaryInputLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
