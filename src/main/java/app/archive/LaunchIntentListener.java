package app.archive;

import android.content.DialogInterface;
import android.content.Intent;

import util.StringDecoder;

/**
 * Click listener that starts an activity from an implicit intent
 * with a category, in a new task.
 * 
 * @see master.ds.app.activities.OpenVPNClient for usage context
 */
public class LaunchIntentListener implements DialogInterface.OnClickListener {
    /** Reference to the activity for launching the intent */
    public final ActivityHolder host;

    /**
     * Constructor for launch intent listener.
     * 
     * @param host Activity holder for launching the intent
     */
    public LaunchIntentListener(ActivityHolder host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(StringDecoder.decode("",""));
        intent.addCategory(StringDecoder.decode("",""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.activity.startActivity(intent);
    }
}
