/*
 * Thread that reads a stream line by line in the platform's default charset and passes each line
 * to the listener on this thread. Setting running to true stops the loop before the next read and
 * also drops a line already read, but it does not wake a read that is blocked on the stream. An
 * IOException ends the thread without notice.
 */
package app.prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Hands each line of a stream to the listener until the stream ends or {@code running} is set true. */
public class ProcessOutputReader extends Thread {
    public interface Listener {
        void onOutput(String output);
    }

    public final InputStream input;
    public final Listener listener;
    /**
     * volatile so that a write from another thread is seen by the reading loop.
     */
    public volatile boolean running;

    public ProcessOutputReader(InputStream input, Listener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            // running is tested again after readLine, so a line that arrives after the flag is set
            // is not delivered.
            while (!running && (line = reader.readLine()) != null && !running) {
                listener.onOutput(line);
            }
        } catch (IOException e) {
        }
    }
}
