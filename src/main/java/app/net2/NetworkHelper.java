/*
 * Helpers for setting up the local tunnel. selectServer scans every local IPv4 address for the
 * form 10.0.x.y and builds addresses in the first 10.0.N.0/24 no interface uses. findFreePort
 * probes UDP ports by binding and closing a socket on each.
 */
package app.net2;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkHelper {
    /** A /24 tunnel network: {@code name} the tunnel's own address, {@code port} the prefix length,
     *  {@code host} the network's address and {@code cipher} the address handed to the forwarder. */
    public static class ServerOption {
        public final String name;
        public final int port;
        public final String host;
        public final String cipher;

        public ServerOption(String name, int port, String host, String cipher) {
            this.name = name;
            this.port = port;
            this.host = host;
            this.cipher = cipher;
        }
    }

    /** The first network 10.0.N.0/24 that no local interface has an address in. */
    public static ServerOption selectServer() throws SocketException {
        // Indexed by the third octet; only addresses starting 10.0 mark a slot.
        boolean[] used = new boolean[256];
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                byte[] bytes = address.getAddress();
                // Java bytes are signed, but 10 and 0 compare correctly; the third octet is masked
                // with 0xFF so values above 127 index 128 to 255 rather than going negative.
                if (address instanceof Inet4Address && bytes[0] == 10 && bytes[1] == 0) {
                    used[bytes[2] & 0xFF] = true;
                }
            }
        }
        for (int subnet = 0; subnet < used.length; subnet++) {
            if (!used[subnet]) {
                String prefix = "10.0." + subnet + ".";
                return new ServerOption(prefix + "1", 24, prefix + "0", prefix + "2");
            }
        }
        throw new SocketException("No free private network");
    }

    /** The first of {@code tries} ports from {@code start} that a UDP socket can bind, or -1. */
    public static int findFreePort(int start, int tries) {
        for (int port = start; port < start + tries; port++) {
            // The probe socket is closed as the port is returned, so the port is only known to
            // have been free at that moment.
            try (DatagramSocket socket = new DatagramSocket(port)) {
                return port;
            } catch (SocketException e) {
            }
        }
        // Also the result when tries is zero or less.
        return -1;
    }
}
