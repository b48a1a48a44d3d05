/*
 * Restarts a UDPService's tunnel process. Run on its own thread, it waits PAUSE_MS. If the
 * service's static running flag is still set, it then interrupts the old TunnelProcess and
 * installs and starts a fresh one, built from the same context, as the service's
 * connectionMonitor.
 */
package app.net;

import master.ds.app.service.UDPService;

/** Replaces the service's tunnel process with a new one after a short pause, while the service runs. */
public class RestartTask implements Runnable {
    public static final long PAUSE_MS = 3000;
    public final TunnelProcess tunnelProcess;

    public RestartTask(TunnelProcess tunnelProcess) {
        this.tunnelProcess = tunnelProcess;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(PAUSE_MS);
        } catch (InterruptedException e) {
            // An interrupt during the pause abandons the restart entirely.
            return;
        }
        UDPService service = tunnelProcess.udpService;
        // Checked after the pause, so a service that stopped meanwhile gets no new process.
        if (UDPService.running) {
            tunnelProcess.interrupt();
            service.connectionMonitor = new TunnelProcess(tunnelProcess.context, service);
            service.connectionMonitor.start();
        }
    }
}
