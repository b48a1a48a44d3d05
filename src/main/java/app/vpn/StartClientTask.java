/*
 * Builds an OpenVpnClient from the service and its config, records it as the service's controller
 * and runs it on a new thread named OpenVpnClient.
 */
package app.vpn;

/** Posted to the service's handler: starts the OpenVPN client thread of the service. */
public final class StartClientTask implements Runnable {
    public final BaseVpnService service;

    public StartClientTask(BaseVpnService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Holding the service's lock means code that also locks it sees controller and thread
        // change together.
        synchronized (service.lock) {
            OpenVpnClient client = new OpenVpnClient(service, service.config);
            service.controller = client;
            service.thread = new Thread(client, "OpenVpnClient");
            service.thread.start();
        }
    }
}
