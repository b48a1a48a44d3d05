package app.archive;

import android.app.ActivityManager;
import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Click listener for the "Clear Data" dialog button.
 * 
 * Clears all application data.
 * 
 * @see OpenVPNClient for usage context
 */
public class ClearDataListener implements DialogInterface.OnClickListener {
    /** Reference to the activity for clearing data */
    public final OpenVPNClient activity;

    /**
     * Constructor for clear data listener.
     * 
     * @param activity Activity for clearing data
     */
    public ClearDataListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // clearing app data
            ((ActivityManager)activity.getSystemService(StringDecoder.decode("",""))).clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
