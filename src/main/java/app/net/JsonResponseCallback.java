package app.net;

import d1.o_2;

import org.json.JSONObject;

import util.StringDecoder;

public class JsonResponseCallback implements o_2.b_2 {
    public final TunnelProcess tunnelProcess;

    public JsonResponseCallback(TunnelProcess tunnelProcess) {
        this.tunnelProcess = tunnelProcess;
    }

    @Override
    public void a(Object response) {
        String response_text = (String) response;
        try {
            // Convert response string to JSONObject for easy data retrieval
            JSONObject jsonResponse = new JSONObject(response_text);

            if (jsonResponse.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))
                    || jsonResponse.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                tunnelProcess.udpService.stopVpn();
            }
        } catch (Exception e) {
        }
    }
}
