package app.archive;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dev.master.amfiveg.vpn.R;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Click listener for the confirmation dialog.
 * 
 * Shows a dialog whose positive button clears the application data.
 * 
 * @see OpenVPNClient for usage context
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    /** Reference to the activity holder */
    public final ActivityHolder host;

    /**
     * Constructor for confirm dialog listener.
     * 
     * @param host Activity holder for confirmation dialog
     */
    public ConfirmDialogListener(ActivityHolder host) {
        this.host = host;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        OpenVPNClient activity = host.activity;
        Objects.requireNonNull(activity);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.master_dialog);
        alertDialogBuilder.setIcon(R.drawable.app_icon);
        alertDialogBuilder.setTitle(StringDecoder.decode("",""));
        alertDialogBuilder.setMessage(StringDecoder.decode("",""));
        alertDialogBuilder.setPositiveButton(StringDecoder.decode("",""), new ClearDataListener(activity));
        alertDialogBuilder.setNegativeButton(StringDecoder.decode("",""), null);
        alertDialogBuilder.show();
    }
}
