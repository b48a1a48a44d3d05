/*
 * Volley error listener for a TunnelProcess request: turns the error into text and passes it to
 * the owning UDPService's log method.
 */
package app.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** The status request's error listener: logs the error through the service. */
public class ErrorResponseCallback implements Response.ErrorListener {
    public final TunnelProcess tunnelProcess;

    public ErrorResponseCallback(TunnelProcess tunnelProcess) {
        this.tunnelProcess = tunnelProcess;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // String.valueOf yields the text null for a null error instead of throwing.
        tunnelProcess.udpService.logMessage(String.valueOf(error));
    }
}
