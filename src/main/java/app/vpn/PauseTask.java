/*
 * Runnable that pauses the given OpenVpnClient with the stored event as the reason, so a pause can
 * be posted to another thread or handler.
 */
package app.vpn;

public class PauseTask implements Runnable {
    public final OpenVpnClient client;
    public final VpnController.Event reason;

    public PauseTask(OpenVpnClient client, VpnController.Event reason) {
        this.client = client;
        this.reason = reason;
    }

    @Override
    public void run() {
        client.pause(reason);
    }
}
