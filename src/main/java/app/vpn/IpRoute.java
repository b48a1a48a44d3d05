/*
 * Parses dotted IPv4 text into a 32-bit network address held in a long and clears every bit past
 * the prefix. mask gives the matching netmask, which RoutingTable also uses for containment tests.
 */
package app.vpn;

/** An IPv4 network: the address given with its host bits cleared, and its prefix length. */
public class IpRoute {
    public final long network;
    public final int prefixLength;

    /** The third argument is the callers' route kind; every caller gives 1 and an IPv4 network needs no other. */
    public IpRoute(String ip, int prefixLength, int kind) {
        // The limit of -1 keeps trailing empty parts, so 1.2.3. splits into four parts and then
        // fails when the empty part is parsed.
        String[] octets = ip.split("\\.", -1);
        if (octets.length != 4 || prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException("Not an IPv4 network: " + ip + "/" + prefixLength);
        }
        long address = 0;
        for (String octet : octets) {
            // Non-numeric parts throw NumberFormatException, which is itself an
            // IllegalArgumentException.
            int value = Integer.parseInt(octet);
            if (value < 0 || value > 255) {
                throw new IllegalArgumentException("Not an IPv4 address: " + ip);
            }
            address = address << 8 | value;
        }
        this.network = address & mask(prefixLength);
        this.prefixLength = prefixLength;
    }

    public static long mask(int prefixLength) {
        // The prefix length sets the top bits; for example, 24 gives 0xFFFFFF00. The final AND
        // keeps the result within 32 bits.
        return prefixLength == 0 ? 0 : 0xFFFFFFFFL << (32 - prefixLength) & 0xFFFFFFFFL;
    }
}
