package app.vpn;

import util.StringDecoder;

public class Constants {
    public static final String TAG;

    static {
        StringDecoder.decode("", "");
        TAG = StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }
}
