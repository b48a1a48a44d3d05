/*
 * Holds IPv4 routes flagged as included or excluded and computes the list to install. Each
 * included network is split recursively into halves until no piece overlaps an excluded network,
 * pieces inside an excluded network are dropped, and the rest are collected in order. Addresses
 * are unsigned 32-bit values kept in a long with the host bits cleared, which containsNet depends
 * on.
 */
package app.net2;

import app.vpn.IpRoute;

import java.util.ArrayList;
import java.util.List;

/** IPv4 networks to route into the tunnel (included) or keep out of it. */
public class RoutingTable {
    public final List<RouteEntry> routes = new ArrayList<>();

    public List<RouteEntry> getRoutes(boolean included) {
        List<RouteEntry> result = new ArrayList<>();
        for (RouteEntry route : routes) {
            if (route.included == included) {
                result.add(route);
            }
        }
        return result;
    }

    /** The included networks with every excluded network cut out of them, split into halves as needed. */
    public List<RouteEntry> getMergedRoutes() {
        // Both lists are fresh copies, so cutting never changes routes.
        List<RouteEntry> excluded = getRoutes(false);
        List<RouteEntry> merged = new ArrayList<>();
        for (RouteEntry route : getRoutes(true)) {
            cut(route, excluded, merged);
        }
        return merged;
    }

    public static void cut(RouteEntry route, List<RouteEntry> excluded, List<RouteEntry> merged) {
        for (RouteEntry hole : excluded) {
            // Tested first, so a hole equal to the route drops it instead of splitting it; a /32
            // therefore never splits past 32 bits.
            if (hole.containsNet(route)) {
                return;
            }
            if (route.containsNet(hole)) {
                int prefixLength = route.prefixLength + 1;
                cut(new RouteEntry(route.network, prefixLength, true), excluded, merged);
                cut(new RouteEntry(route.network | 1L << (32 - prefixLength), prefixLength, true), excluded, merged);
                return;
            }
        }
        merged.add(route);
    }

    public static class RouteEntry {
        public final long network;
        public final int prefixLength;
        public final boolean included;

        public RouteEntry(IpRoute route, boolean included) {
            this(route.network, route.prefixLength, included);
        }

        public RouteEntry(long network, int prefixLength, boolean included) {
            this.network = network;
            this.prefixLength = prefixLength;
            this.included = included;
        }

        public String getAddress() {
            // Prints the most significant octet first; for example 0x0A800000 gives 10.128.0.0.
            return (network >> 24 & 0xFF) + "." + (network >> 16 & 0xFF) + "." + (network >> 8 & 0xFF) + "." + (network & 0xFF);
        }

        public boolean containsNet(RouteEntry other) {
            // True when other is this network or one of its subnets; other's address is cut to
            // this prefix and compared with this network as stored.
            return other.prefixLength >= prefixLength && (other.network & IpRoute.mask(prefixLength)) == network;
        }

        @Override
        public String toString() {
            return getAddress() + "/" + prefixLength;
        }
    }
}
