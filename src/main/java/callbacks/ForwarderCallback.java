/*
 * Handed to the forwarder, so that when it stops the whole VPN is stopped through
 * UDPService.stopVpn.
 */
package callbacks;

import master.ds.app.service.UDPService;

/** Stops the VPN when the forwarder stops. */
public class ForwarderCallback {
    public final UDPService service;

    public ForwarderCallback(UDPService service) {
        this.service = service;
    }

    public void onStopped() {
        service.stopVpn();
    }
}
