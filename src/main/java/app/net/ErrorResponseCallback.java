package app.net;

import d1.o_2;

/** The status request's error listener: logs the error through the service. */
public class ErrorResponseCallback implements o_2.a_2 {
    public final TunnelProcess tunnelProcess;

    public ErrorResponseCallback(TunnelProcess tunnelProcess) {
        this.tunnelProcess = tunnelProcess;
    }

    @Override
    public void a(Exception error) {
        tunnelProcess.udpService.logMessage(String.valueOf(error));
    }
}
