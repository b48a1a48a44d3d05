/*
 * Dialog button listener that finishes the main activity whichever button index is passed, so
 * pressing it always ends that screen.
 */
package app.archive;

import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

/** The critical alert's button: closes the activity. */
public class AlertDismissListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient activity;

    public AlertDismissListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
