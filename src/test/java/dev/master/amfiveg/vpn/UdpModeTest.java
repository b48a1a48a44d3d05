/*
 * Runs the VPN app's helpers and UDP service under Robolectric. It covers IPv4 route parsing and
 * merging, the free-port search, a DNS relay against a local fake server, line reading from a
 * pipe, and byte formatting. It also covers the service's start, restart, stop and
 * traffic-counting paths. Several tests change static state on UDPService, VpnStatus and
 * TrafficHistory, so reset runs after each test. The traffic test installs a TrafficStats shadow
 * so the service reads byte counts the test sets.
 */
package dev.master.amfiveg.vpn;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import app.net2.DnsProxy;
import app.net2.NetworkHelper;
import app.net2.RoutingTable;
import app.net2.RoutingTable.RouteEntry;
import app.prefs.ByteFormatter;
import app.prefs.ProcessOutputReader;
import app.prefs.TrafficHistory;
import app.prefs.TrafficMonitor;
import app.vpn.IpRoute;
import app.vpn.VpnState;
import app.vpn.VpnStatus;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import master.ds.app.service.UDPService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UdpModeTest {
    /**
     * Static flags persist between tests in the same JVM, so a service left running or listeners
     * left registered would change the next test's result without this.
     */
    @After
    public void reset() {
        UDPService.running = false;
        VpnStatus.lastLevel = VpnState.DISCONNECTED;
        VpnStatus.stateListeners.clear();
        TrafficHistory.initialized = false;
    }

    /**
     * Builds an ip/len route entry, where in marks it as included; the third IpRoute argument is
     * always 1 in these tests.
     */
    static RouteEntry net(String ip, int len, boolean in) {
        return new RouteEntry(new IpRoute(ip, len, 1), in);
    }

    @Test
    public void ipRouteParsesNetworkAndRejectsBadAddresses() {
        IpRoute r = new IpRoute("10.1.2.3", 8, 1);
        assertEquals(10L << 24, r.network);
        assertEquals(8, r.prefixLength);
        assertEquals(0xC0A80100L, new IpRoute("192.168.1.77", 24, 1).network);
        // An empty string, a three-octet string and an octet above 255 must each throw
        // IllegalArgumentException; fail(bad) names any input that was accepted.
        for (String bad : new String[]{"", "1.2.3", "256.1.1.1"}) {
            try {
                new IpRoute(bad, 32, 1);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void routingTableSplitsContainsAndMerges() {
        RoutingTable t = new RoutingTable();
        t.routes.addAll(Arrays.asList(net("0.0.0.0", 0, true), net("10.0.0.0", 8, false),
                net("10.5.0.0", 16, true), net("1.2.3.4", 32, false)));
        // getRoutes(true) keeps the included entries and getRoutes(false) the excluded ones, each
        // in insertion order.
        assertEquals("[0.0.0.0/0, 10.5.0.0/16]", t.getRoutes(true).toString());
        assertEquals("[10.0.0.0/8, 1.2.3.4/32]", t.getRoutes(false).toString());

        RouteEntry ten = net("10.0.0.0", 8, true);
        assertTrue(ten.containsNet(net("10.9.8.7", 32, true)));
        assertFalse(ten.containsNet(net("11.0.0.1", 32, true)));
        assertFalse(ten.containsNet(net("8.0.0.0", 6, true)));

        RoutingTable m = new RoutingTable();
        m.routes.addAll(Arrays.asList(net("0.0.0.0", 0, true), net("10.0.0.0", 8, false),
                net("10.5.0.0", 16, true)));
        assertEquals("[0.0.0.0/5, 8.0.0.0/7, 11.0.0.0/8, 12.0.0.0/6, 16.0.0.0/4, 32.0.0.0/3, "
                + "64.0.0.0/2, 128.0.0.0/1]", m.getMergedRoutes().toString());
    }

    @Test
    public void findFreePortSkipsTakenPorts() throws Exception {
        // Port 0 lets the system pick a free port, and that port stays bound for the whole block
        // as the known taken port.
        try (DatagramSocket taken = new DatagramSocket(0)) {
            int p = taken.getLocalPort();
            int free = NetworkHelper.findFreePort(p, 5);
            // The range searched is p to p+4, and p itself is bound, so the result must lie
            // between p+1 and p+4.
            assertTrue(free > p && free < p + 5);
            // Binding and closing the port confirms that the returned port really was free.
            new DatagramSocket(free).close();
            // With a count of 1, only p is tried, and p is taken, so -1 signals that no port was
            // free.
            assertEquals(-1, NetworkHelper.findFreePort(p, 1));
        }
    }

    @Test
    public void dnsProxyRelaysQueryAndAnswer() throws Exception {
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
             DatagramSocket client = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            // The timeout lets receive return periodically, so the fake server's loop rechecks
            // isClosed and ends after at most 50 turns.
            server.setSoTimeout(200);
            Thread fake = new Thread(() -> {
                byte[] buf = new byte[512];
                for (int i = 0; i < 50 && !server.isClosed(); i++) {
                    try {
                        DatagramPacket q = new DatagramPacket(buf, buf.length);
                        server.receive(q);
                        // Each query is echoed back with a re: prefix, so the client can tell the
                        // relayed answer apart from its own query.
                        byte[] a = ("re:" + new String(buf, 0, q.getLength())).getBytes();
                        server.send(new DatagramPacket(a, a.length, q.getSocketAddress()));
                    } catch (Exception e) {
                    }
                }
            });
            fake.start();
            // Searches 50 ports from 20053 for the proxy's listening port, so one busy port does
            // not break the test.
            int listen = NetworkHelper.findFreePort(20053, 50);
            // The upstream address list and port point at the fake server, and the last two
            // arguments point at the address the client sends to.
            DnsProxy proxy = new DnsProxy(RuntimeEnvironment.getApplication(), new String[]{"127.0.0.1"},
                    server.getLocalPort(), "127.0.0.1", listen);
            proxy.start();
            client.setSoTimeout(300);
            byte[] query = "query-42".getBytes();
            String reply = null;
            // Resends up to 15 times with a 300 ms wait each, because the proxy thread may not be
            // listening yet and UDP drops an early datagram silently.
            for (int i = 0; i < 15 && reply == null; i++) {
                client.send(new DatagramPacket(query, query.length, new InetSocketAddress("127.0.0.1", listen)));
                DatagramPacket p = new DatagramPacket(new byte[512], 512);
                try {
                    client.receive(p);
                    reply = new String(p.getData(), 0, p.getLength());
                } catch (SocketTimeoutException e) {
                }
            }
            assertEquals("re:query-42", reply);
            // An interrupt must end the proxy thread within 3 s and leave its listening socket
            // closed.
            proxy.interrupt();
            proxy.join(3000);
            assertFalse(proxy.isAlive());
            assertTrue(proxy.listenSocket.isClosed());
        }
    }

    @Test
    public void processOutputReaderHandsLinesUntilRunning() throws Exception {
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        PipedOutputStream out = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(out);
        // Each line the reader emits is added to the queue, which lets the test wait for it from
        // another thread.
        ProcessOutputReader reader = new ProcessOutputReader(in, lines::add);
        // running acts as a stop flag here: it starts false, and setting it true below ends the
        // reader's loop.
        assertFalse(reader.running);
        reader.start();
        out.write("one\ntwo\nthree\n".getBytes());
        out.flush();
        List<String> got = new ArrayList<>();
        // poll waits up to 3 s per line and returns null on timeout, which would then fail the
        // list comparison.
        for (int i = 0; i < 3; i++) {
            got.add(lines.poll(3, TimeUnit.SECONDS));
        }
        assertEquals(Arrays.asList("one", "two", "three"), got);
        // Once running is true the reader stops, so the line written next must not reach the
        // queue.
        reader.running = true;
        // A PipedOutputStream write can throw IOException once the reading thread has died, and
        // the test accepts that outcome.
        try {
            out.write("four\n".getBytes());
            out.close();
        } catch (java.io.IOException readerGone) {
        }
        reader.join(3000);
        assertFalse(reader.isAlive());
        assertTrue(lines.isEmpty());
    }

    @Test
    public void byteFormatterPicksUnit() {
        // Units step by 1024: 1536 / 1024 gives 1.5 KB, 5 MiB prints as 5.0 MB, and GB is the
        // largest unit, so 2 << 40 shows as 2048.0 GB; values under 1024 print as whole bytes.
        assertEquals("512 B", ByteFormatter.format(512));
        assertEquals("1.5 KB", ByteFormatter.format(1536));
        assertEquals("5.0 MB", ByteFormatter.format(5L * 1024 * 1024));
        assertEquals("3.0 GB", ByteFormatter.format(3L << 30));
        assertEquals("2048.0 GB", ByteFormatter.format(2L << 40));
    }

    @Test
    public void udpServiceStartRunsUpToNotificationChannel() throws Exception {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<UDPService> c = Robolectric.buildService(UDPService.class,
                new Intent(context, UDPService.class)).create();
        try {
            // startCommand is expected to throw at the notification channel step, and the asserts
            // below check the work the service did before that point.
            c.startCommand(0, 1);
        } catch (RuntimeException expected) {
        }
        assertTrue(UDPService.running);
        assertEquals(VpnState.CONNECTING, VpnStatus.lastLevel);
        assertTrue(TrafficHistory.initialized);
        UDPService s = c.get();
        // The service must hold the TrafficMonitor singleton's own stats object, not a separate
        // one.
        assertSame(TrafficMonitor.getInstance().stats, s.trafficStats);
        // A second start must end the first stats thread, so only one thread refreshes the
        // counters.
        Thread first = s.statsThread;
        try {
            c.startCommand(0, 2);
        } catch (RuntimeException expected) {
        }
        first.join(3000);
        assertFalse(first.isAlive());
        s.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        s.stopVpn();
        s.statsThread.join(3000);
        assertFalse(s.statsThread.isAlive());
        assertFalse(UDPService.running);
        // A bind with VpnService.SERVICE_INTERFACE must not get UdpBinder, while any other intent
        // gets it.
        assertFalse(s.onBind(new Intent(VpnService.SERVICE_INTERFACE)) instanceof UDPService.UdpBinder);
        assertTrue(s.onBind(new Intent()) instanceof UDPService.UdpBinder);
    }

    /**
     * Replaces the per-UID counters with the static tx and rx values that the test sets, and
     * ignores uid.
     */
    @Implements(TrafficStats.class)
    public static class CountingTrafficStats {
        static long tx, rx;

        @Implementation
        protected static long getUidTxBytes(int uid) { return tx; }

        @Implementation
        protected static long getUidRxBytes(int uid) { return rx; }
    }

    @Test
    @Config(shadows = CountingTrafficStats.class)
    public void statsRefreshCountsTheTotalsOnce() {
        UDPService s = Robolectric.buildService(UDPService.class).create().get();
        // A fresh Counter keeps totals left by other tests out of the sums.
        s.trafficStats = new TrafficMonitor.Counter();
        TrafficHistory.lastUp = TrafficHistory.lastDown = 0;
        TrafficHistory.init();
        CountingTrafficStats.tx = 5000;
        CountingTrafficStats.rx = 12000;
        s.refreshStats();
        CountingTrafficStats.tx = 6000;
        CountingTrafficStats.rx = 20000;
        s.refreshStats();
        // The readings go 5000/12000 and then 6000/20000, and the counters must end at the latest
        // totals; adding both readings would give 11000 and 32000 instead.
        assertEquals(6000, s.trafficStats.sent);
        assertEquals(20000, s.trafficStats.received);
    }
}
