/*
 * UDP DNS relay thread. run binds a listening socket and an upstream socket, then loops: each
 * received query is copied and handed to resolve, which tries each configured server in turn, and
 * the first answer goes back to the sender. Setting callback before start lets the upstream socket
 * be protected before any query uses it. interrupt closes both sockets so a blocked receive throws
 * and the loop ends; close in the finally block covers every other exit.
 */
package app.net2;

import android.content.Context;

import callbacks.ProxyCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** Relays each DNS query received on the listen address to the DNS servers, and the first answer back. */
public class DnsProxy extends Thread {
    /**
     * Per-server wait for an answer, so a silent server delays the next one by up to five seconds.
     */
    public static final int TIMEOUT_MS = 5000;
    public final String[] dnsServers;
    public final int dnsPort;
    public final String listenHost;
    public final int listenPort;
    public ProxyCallback callback;
    public DatagramSocket listenSocket;
    public DatagramSocket upstreamSocket;

    public DnsProxy(Context context, String[] dnsServers, int dnsPort, String listenHost, int listenPort) {
        super("DnsProxy");
        this.dnsServers = dnsServers;
        this.dnsPort = dnsPort;
        this.listenHost = listenHost;
        this.listenPort = listenPort;
    }

    @Override
    public void run() {
        try {
            listenSocket = new DatagramSocket(new InetSocketAddress(listenHost, listenPort));
            upstreamSocket = new DatagramSocket();
            // Without a timeout, one silent server would block receive and stall every later
            // query.
            upstreamSocket.setSoTimeout(TIMEOUT_MS);
            if (callback != null) {
                callback.protect(upstreamSocket);
            }
            // One buffer is reused for every query, so each query is copied out to its received
            // length before the next receive overwrites it.
            byte[] buffer = new byte[4096];
            while (!isInterrupted()) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                listenSocket.receive(query);
                // resolve runs on this thread, so queries are served one at a time; a query can
                // wait TIMEOUT_MS for each server that stays silent.
                byte[] answer = resolve(Arrays.copyOf(query.getData(), query.getLength()));
                // When no server answers, the query is dropped and the sender gets nothing back.
                if (answer != null) {
                    listenSocket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
        } finally {
            // Runs after an IOException, including the one a receive throws when interrupt closes
            // the socket.
            close();
        }
    }

    /** The first answer a DNS server gives to the query, or null when none answers in time. */
    public byte[] resolve(byte[] query) {
        // Servers are tried in array order; a failed send, an unknown host or a receive timeout
        // moves on to the next server.
        for (String server : dnsServers) {
            try {
                upstreamSocket.send(new DatagramPacket(query, query.length, InetAddress.getByName(server), dnsPort));
                // An answer longer than 4096 bytes is cut to the buffer size.
                DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                upstreamSocket.receive(answer);
                return Arrays.copyOf(answer.getData(), answer.getLength());
            } catch (IOException e) {
            }
        }
        // Also returned when dnsServers is empty.
        return null;
    }

    public void close() {
        if (listenSocket != null) {
            listenSocket.close();
        }
        if (upstreamSocket != null) {
            upstreamSocket.close();
        }
    }

    @Override
    public void interrupt() {
        // The sockets are closed before the flag is set because a thread blocked in receive does
        // not see the interrupt flag.
        close();
        super.interrupt();
    }
}
