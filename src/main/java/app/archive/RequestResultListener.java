package app.archive;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

/**
 * Click listener that starts an activity for a result
 * with request code 12.
 * 
 * @see master.ds.app.activities.OpenVPNClient for usage context
 */
public class RequestResultListener implements DialogInterface.OnClickListener {
    /** Reference to the activity that receives the result */
    public final ActivityHolder host;

    /**
     * Constructor for request result listener.
     * 
     * @param host Activity holder that receives the result
     */
    public RequestResultListener(ActivityHolder host) {
        this.host = host;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(StringDecoder.decode("",""));
        intent.setType(StringDecoder.decode("",""));
        host.activity.startActivityForResult(intent, OpenVPNClient.REQUEST_ARCHIVE);
    }
}
