package e1;

import android.content.Context;
import android.os.Handler;

/** Stand-in for Volley's request queue under its obfuscated name: performs each request off the main
 *  thread and answers on it. */
public class i_2 {
    public final Handler mainHandler;

    public i_2(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static i_2 a(Context context) {
        return new i_2(context);
    }

    public void a(final h_2 request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request.perform();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.a(response);
                        }
                    });
                } catch (final Exception e) {
                    if (request.errorListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.errorListener.a(e);
                            }
                        });
                    }
                }
            }
        }, "request").start();
    }
}
