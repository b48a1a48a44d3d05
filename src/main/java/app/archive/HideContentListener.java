package app.archive;

import android.app.Dialog;
import android.view.View;

import app.prefs.EncryptedPreferences;

import util.StringDecoder;

/**
 * Click listener that stores the flag as cleared in encrypted shared
 * preferences, hides the content view and closes the dialog.
 * 
 * @see master.ds.app.activities.OpenVPNClient for usage context
 */
public class HideContentListener implements View.OnClickListener {
    /** Reference to the activity holder */
    public final ActivityHolder host;
    /** Dialog to be dismissed */
    public final Dialog dialog;

    /**
     * Constructor for hide content listener.
     * 
     * @param host Activity holder
     * @param dialog Dialog to be dismissed
     */
    public HideContentListener(ActivityHolder host, Dialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EncryptedPreferences.EncryptedEditor encryptedEditor = host.activity.prefs.edit();
        String key = StringDecoder.decode("","");
        encryptedEditor.putBoolean(key, false);
        encryptedEditor.commit();
        host.activity.contentLayout.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
