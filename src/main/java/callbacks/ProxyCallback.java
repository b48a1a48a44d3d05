/*
 * Gives DnsProxy access to UDPService's protect method without holding the service itself. protect
 * returns the service's result, and DnsProxy ignores it.
 */
package callbacks;

import java.net.DatagramSocket;

import master.ds.app.service.UDPService;

/** Keeps the DNS proxy's upstream socket out of the tunnel. */
public class ProxyCallback {
    public final UDPService service;

    public ProxyCallback(UDPService service) {
        this.service = service;
    }

    public boolean protect(DatagramSocket socket) {
        return service.protect(socket);
    }
}
