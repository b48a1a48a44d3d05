package app.archive;

import android.view.View;
import android.widget.ArrayAdapter;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Click listener for toggling between server adapter views.
 * 
 * Switches the server spinner between the enabled and disabled
 * adapters depending on the toggle state.
 * 
 * @see OpenVPNClient for usage context
 */
public class AdapterToggleListener implements View.OnClickListener {
    /** Reference to the activity for adapter management */
    public final OpenVPNClient activity;
    /** Adapter for enabled server list */
    public final ArrayAdapter enabledAdapter;
    /** Adapter for disabled server list */
    public final ArrayAdapter disabledAdapter;

    /**
     * Constructor for adapter toggle listener.
     * 
     * @param activity Activity for adapter management
     * @param enabledAdapter Adapter for enabled server list
     * @param disabledAdapter Adapter for disabled server list
     */
    public AdapterToggleListener(OpenVPNClient activity, ArrayAdapter enabledAdapter, ArrayAdapter disabledAdapter) {
        this.activity = activity;
        this.enabledAdapter = enabledAdapter;
        this.disabledAdapter = disabledAdapter;
    }

    @Override
    public void onClick(View v) {
        activity.onToggleChanged(activity.serverToggle.isChecked());
        if (activity.serverToggle.isChecked()) {
            activity.serverSpinner.setAdapter(enabledAdapter);
            activity.serverSpinner.setSelection(activity.prefs.getInt(StringDecoder.decode("",""), 0));
        } else {
            activity.serverSpinner.setAdapter(disabledAdapter);
        }
    }
}
