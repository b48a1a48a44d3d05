/*
 * Serializable profile naming a server and the time it was last used. The activity writes it with
 * Java object serialization; the reader calls onLoaded, which stamps lastUsed with the current
 * time in milliseconds.
 */
package config;

import java.io.Serializable;

/** The profile the activity writes for the chosen server and BaseVpnService reads back. */
public class VpnConfig implements Serializable {
    public final String server;
    public long lastUsed;

    public VpnConfig(String server) {
        this.server = server;
    }

    /** Called once the profile is read back to be used: marks it as used now. */
    public void onLoaded() {
        lastUsed = System.currentTimeMillis();
    }
}
