/*
 * Wraps the main activity in one final field so listener objects built from it can reach the
 * activity.
 */
package app.archive;

import master.ds.app.activities.OpenVPNClient;

public class ActivityHolder {
    public final OpenVPNClient activity;

    public ActivityHolder(OpenVPNClient activity) {
        this.activity = activity;
    }
}
