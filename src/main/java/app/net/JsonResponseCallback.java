package app.net;

import com.android.volley.Response;

import org.json.JSONObject;

import util.StringDecoder;

public class JsonResponseCallback implements Response.Listener<String> {
    public final TunnelProcess tunnelProcess;

    public JsonResponseCallback(TunnelProcess tunnelProcess) {
        this.tunnelProcess = tunnelProcess;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Convert response string to JSONObject for easy data retrieval
            JSONObject jsonResponse = new JSONObject(response);

            if (jsonResponse.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))
                    || jsonResponse.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                tunnelProcess.udpService.stopVpn();
            }
        } catch (Exception e) {
        }
    }
}
