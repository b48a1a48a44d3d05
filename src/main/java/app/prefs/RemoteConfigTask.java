package app.prefs;

import android.content.Context;

import d1.o_2;

import e1.h_2;
import e1.i_2;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringDecoder;

/** Fetches the remote config and hands its critical flag and message to the listener. */
public class RemoteConfigTask implements o_2.b_2 {
    public interface ConfigListener {
        void showAlert(boolean isCritical, String message);
    }

    public final Context context;
    public final ConfigListener listener;

    public RemoteConfigTask(Context context, ConfigListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        i_2.a(context).a(new h_2(StringDecoder.decode("", ""), this, null));
    }

    @Override
    public void a(Object response) {
        try {
            JSONObject config = new JSONObject((String) response);
            listener.showAlert(config.getBoolean(StringDecoder.decode("", "")), config.getString(StringDecoder.decode("", "")));
        } catch (JSONException e) {
        }
    }
}
