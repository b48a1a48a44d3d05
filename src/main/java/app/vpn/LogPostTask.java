package app.vpn;

import util.StringDecoder;

public class LogPostTask implements Runnable {

    public final OpenVpnClient client;
    public final String message;

    public LogPostTask(OpenVpnClient client, String message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        client.post_cc_msg(StringDecoder.decode("", "") + message + "\n");
    }
}
