/*
 * Fetches a JSON object with a Volley GET and passes one boolean field and one string field from
 * it to the listener, as the alert's critical flag and its message. start builds a new request
 * queue on every call and registers this object as the success listener. Volley delivers the
 * response on the main thread.
 */
package app.prefs;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringDecoder;

/** Fetches the remote config and hands its critical flag and message to the listener. */
public class RemoteConfigTask implements Response.Listener<String> {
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
        // The URL comes from StringDecoder. No error listener is given, so a failed request
        // produces no callback.
        Volley.newRequestQueue(context).add(new StringRequest(StringDecoder.decode("", ""), this, null));
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject config = new JSONObject(response);
            // A reply that is not JSON, or that lacks either field, is ignored and the listener is
            // not called.
            listener.showAlert(config.getBoolean(StringDecoder.decode("", "")), config.getString(StringDecoder.decode("", "")));
        } catch (JSONException e) {
        }
    }
}
