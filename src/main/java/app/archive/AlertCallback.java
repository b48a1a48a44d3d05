package app.archive;

import androidx.appcompat.app.AlertDialog;

import app.prefs.RemoteConfigTask;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Callback that shows a non-cancelable alert dialog with the given message.
 * 
 * Implements the RemoteConfigTask.ConfigListener interface.
 * 
 * @see OpenVPNClient for usage context
 */
public class AlertCallback implements RemoteConfigTask.ConfigListener {
    /** Reference to the activity for displaying alerts */
    public final OpenVPNClient activity;
    
    /**
     * Constructor for alert callback.
     * 
     * @param activity Activity for displaying alerts
     */
    public AlertCallback(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void showAlert(boolean isCritical, String message) {
        if (isCritical) {
            OpenVPNClient host = this.activity;
            Objects.requireNonNull(host);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(host);
            String title = StringDecoder.decode("","");
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            String positiveText = StringDecoder.decode("","");
            AlertDismissListener dismissListener = new AlertDismissListener(host);
            alertDialogBuilder.setPositiveButton(positiveText, dismissListener);
            alertDialogBuilder.show();
        }
    }
}
