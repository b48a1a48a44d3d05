/*
 * Holds IPv6 routes in a Vector and returns the included or excluded ones as a fresh list. Each
 * Route prints as address/prefix and converts to an android.net.IpPrefix for the platform's route
 * APIs.
 */
package app.vpn;

import android.net.IpPrefix;

import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** IPv6 routes, each included in the tunnel or kept out of it. */
public class RouteList {
    public final Vector<Route> entries = new Vector<>();

    /**
     * The returned list is a separate copy, so callers can change it without touching entries.
     */
    public List<Route> getRoutes(boolean included) {
        List<Route> routes = new ArrayList<>();
        for (Route route : entries) {
            if (route.included == included) {
                routes.add(route);
            }
        }
        return routes;
    }

    public static class Route {
        public final Inet6Address address;
        public final int prefixLength;
        public final boolean included;

        public Route(Inet6Address address, int prefixLength, boolean included) {
            this.address = address;
            this.prefixLength = prefixLength;
            this.included = included;
        }

        public IpPrefix toPrefix() throws UnknownHostException {
            return new IpPrefix(address, prefixLength);
        }

        @Override
        public String toString() {
            return address.getHostAddress() + "/" + prefixLength;
        }
    }
}
