/*
 * Runs a VPN service that builds a tun interface, starts a DNS proxy and a TCP forwarder on it,
 * and keeps a foreground notification showing traffic. onStartCommand sets the state to
 * CONNECTING, restarts a once-a-second stats thread, posts the notification, then does all network
 * setup on a separate connect thread. That thread fills the shared routingTable, turns the merged
 * routes into Builder routes, establishes the interface and hands its descriptor to the forwarder.
 * The stats loop reads system-wide totals into the shared TrafficMonitor counter and into the
 * static TrafficHistory lists. stopVpn undoes the same pieces in reverse, and onDestroy calls it.
 */
package master.ds.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import app.vpn.VpnStatus;
import app.vpn.IpRoute;
import app.vpn.VpnState;

import app.net.TunnelProcess;

import app.net2.DnsProxy;
import app.net2.NetworkHelper;
import app.net2.RoutingTable;
import app.net2.TcpForwarder;

import app.prefs.PreferencesManager;
import app.prefs.TrafficHistory;
import app.prefs.TrafficMonitor;

import callbacks.ForwarderCallback;
import callbacks.ProxyCallback;

import dev.master.amfiveg.vpn.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

import master.ds.app.activities.OpenVPNClient;

import traffic.TrafficSource;

import util.StringDecoder;

public class UDPService extends VpnService {

    public static final String CHANNEL_ID = StringDecoder.decode("", "");
    /**
     * Descriptor returned by Builder.establish(); the TCP forwarder reads it, and stopVpn closes
     * it.
     */
    public ParcelFileDescriptor tunInterface;
    public TunnelProcess connectionMonitor;
    public TcpForwarder tcpForwarder;
    public DnsProxy dnsProxy;
    public NetworkHelper.ServerOption tunnelAddress;
    public TrafficMonitor.Counter trafficStats;
    /**
     * Set from elapsedRealtime on each start, so it is unaffected by wall-clock changes; static,
     * so other classes can read it without a service reference.
     */
    public static long startTime = 0;
    /**
     * Set on start and cleared in stopVpn, so the STOPPED state is posted only once per run even
     * if stopVpn is called again from onDestroy.
     */
    public static boolean running = false;

    public Thread connectThread;
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public RoutingTable routingTable;

    /**
     * Stats loop run by statsThread: it refreshes counters and the notification about once a
     * second until interrupted or until the thread's name equals the decoded marker.
     */
    public class UdpStatsLoop implements Runnable {
        public UdpStatsLoop(int startId) {
        }

        @Override
        public void run() {
            // wait(1000) needs this object's monitor; an interrupt from a restart or stopVpn makes
            // wait throw and the loop return.
            synchronized (this) {
                while (!StringDecoder.decode("", "").equals(statsThread.getName())) {
                    refreshStats();
                    try {
                        this.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }


    public Thread statsThread;

    /**
     * Turns the latest system totals into increments for the shared counter, publishes the totals,
     * then rewrites the notification text with the counter's cumulative sent and received values;
     * any exception is swallowed so one bad tick does not end the loop.
     */
    public void refreshStats() {
        try {
            List stats = TrafficSource.getTotals();

            Long bytes_sent = (Long) stats.get(0);
            Long bytes_recv = (Long) stats.get(1);

            // The increment must be taken before recordTraffic overwrites lastUp and lastDown:
            // with lastUp 4200 and a new sent total of 5000, 800 is added, and the next tick
            // measures from 5000.
            trafficStats.addSent(bytes_sent - TrafficHistory.lastUp);
            trafficStats.addReceived(bytes_recv - TrafficHistory.lastDown);
            VpnStatus.updateByteCount(bytes_sent, bytes_recv);
            recordTraffic(bytes_recv, bytes_sent);

            if (notificationBuilder != null && VpnStatus.isConnected()) {
                long trafficStatsSentLong;
                // Each field is read under the counter's own lock, the same object that onCreate
                // takes from TrafficMonitor, so a concurrent update is not seen half written.
                synchronized (this.trafficStats) {
                    trafficStatsSentLong = this.trafficStats.sent;
                }
                long trafficStatsReceivedLong;
                synchronized (this.trafficStats) {
                    trafficStatsReceivedLong = this.trafficStats.received;
                }
                notificationBuilder.setContentText(String.format(
                        StringDecoder.decode("", ""),
                        this.trafficStats.formatBytes(trafficStatsSentLong, false),
                        this.trafficStats.formatBytes(trafficStatsReceivedLong, false))
                );
                // Uses the same ID as startForeground, so this replaces the foreground
                // notification rather than adding a second one.
                notificationManager.notify(CHANNEL_ID.hashCode(), notificationBuilder.build());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Empty binder handed to ordinary clients; binds with the system VPN action get the VpnService
     * binder instead (see onBind).
     */
    public class UdpBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because refreshStats, onStartCommand and stopVpn all call it without a null
        // check.
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        TrafficMonitor monitor = TrafficMonitor.getInstance();
        synchronized (monitor) {
            // Keeps a reference to the monitor's counter object, so totals added here are seen by
            // anything else that reads TrafficMonitor's stats.
            this.trafficStats = monitor.stats;
        }
        this.routingTable = new RoutingTable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent comes with a sticky restart by the system; the method returns without
        // reconnecting, and START_STICKY keeps that behavior.
        if (intent == null) {
            return START_STICKY;
        }
        running = true;
        VpnStatus.updateStateString(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                R.string.app_name, VpnState.CONNECTING);
        startTime = SystemClock.elapsedRealtime();
        // Interrupting the old loop first leaves one stats thread per service after repeated
        // starts.
        if (statsThread != null) {
            statsThread.interrupt();
        }
        statsThread = new Thread(new UdpStatsLoop(startId));
        statsThread.start();
        // History lists must exist before the first recordTraffic call, which the stats thread can
        // make right away.
        if(!TrafficHistory.initialized){
            TrafficHistory.init();
        }
        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_vpn_connected)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(StringDecoder.decode("", ""))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLocalOnly(true)
                .setCategory(StringDecoder.decode("", ""))
                .setUsesChronometer(true);
        Intent intent1 = new Intent(this, OpenVPNClient.class);
        intent1.addCategory(StringDecoder.decode("", ""));
        intent1.setAction(StringDecoder.decode("", ""));
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // On API 31 and later a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added only there; FLAG_CANCEL_CURRENT replaces any earlier intent for the client
        // activity.
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendIntent);
        // Notification channels exist only from API 26; on older versions the builder is used
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getClass().getName(), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        Notification notification = notificationBuilder.build();
        // Startup must reach foreground state promptly, so this happens before the slow network
        // setup on the connect thread.
        startForeground(CHANNEL_ID.hashCode(), notification);

        connectionMonitor = new TunnelProcess(this, this);
        connectionMonitor.start();

        // A previous setup still running is interrupted before a new one starts.
        if (connectThread != null) {
            connectThread.interrupt();
        }

        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The default locale is changed during setup and restored in finally, so the
                // process-wide default is put back whether setup succeeds or fails.
                Locale prevLocal = Locale.getDefault();

                try {
                    // Prepare server params
                    String[] dnsServers = new String[2];
                    dnsServers[0] = StringDecoder.decode("", "");
                    dnsServers[1] = StringDecoder.decode("", "");

                    String serverName = new PreferencesManager(UDPService.this).getEmail();
                    // The stored server name is replaced by its first IPv4 address; if lookup
                    // fails with UnknownHostException, the original name is used as the route
                    // address.
                    try {
                        // Resolve the server to its first IPv4 address
                        Inet4Address serverAddress = null;
                        for (InetAddress addr : InetAddress.getAllByName(serverName)) {
                            if (addr instanceof Inet4Address) {
                                serverAddress = (Inet4Address) addr;
                                break;
                            }
                        }
                        serverName = serverAddress.getHostAddress();
                    } catch (UnknownHostException e) {
                    }
                    // Addresses kept out of the tunnel
                    String[] routedIps = new String[3];
                    routedIps[0] = serverName; // tunnel server IP
                    routedIps[1] = StringDecoder.decode("", "");
                    routedIps[2] = StringDecoder.decode("", "");

                    StringBuilder logRoutes = new StringBuilder(StringDecoder.decode("", ""));
                    StringBuilder logExRoutes = new StringBuilder(StringDecoder.decode("", ""));
                    tunnelAddress = NetworkHelper.selectServer();

                    for (String ip : routedIps) {
                        routingTable.routes.add(
                                new RoutingTable.RouteEntry(new IpRoute(ip, 32, 1), false));
                    }

                    Locale.setDefault(new Locale(StringDecoder.decode("", "")));
                    // Address and prefix length come from the selected server option's name and
                    // port fields.
                    Builder builder = new Builder().addAddress(tunnelAddress.name, tunnelAddress.port);

                    // Entries flagged true are included and entries flagged false are excluded
                    // when getRoutes and getMergedRoutes split the table.
                    routingTable.routes.add(new RoutingTable.RouteEntry(new IpRoute(StringDecoder.decode("", ""), 0, 1), true));
                    routingTable.routes.add(new RoutingTable.RouteEntry(new IpRoute(StringDecoder.decode("", ""), 8, 1), false));
                    routingTable.routes.add(new RoutingTable.RouteEntry(
                            new IpRoute(tunnelAddress.host, tunnelAddress.port, 1), false));

                    // Route the DNS servers through the tunnel
                    for (String vpnDns : dnsServers) {
                        try {
                            routingTable.routes.add(
                                    new RoutingTable.RouteEntry(new IpRoute(vpnDns, 32, 1), true));
                        } catch (IllegalArgumentException iae) {
                            String msg = String.format(StringDecoder.decode("", ""), vpnDns, iae.getLocalizedMessage());
                            logMessage(msg);
                        }
                    }

                    // 1500 here matches the MTU given to TcpForwarder below; both must change
                    // together.
                    builder.setMtu(1500);

                    for (RoutingTable.RouteEntry route : routingTable.getRoutes(true)) {
                        logRoutes.append(String.format(StringDecoder.decode("", ""), route.getAddress(), route.prefixLength));
                        logRoutes.append(StringDecoder.decode("", ""));
                    }
                    // Drops the trailing separator left by the loop above; the same is done for
                    // excluded routes.
                    logRoutes.deleteCharAt(logRoutes.lastIndexOf(StringDecoder.decode("", "")));

                    for (RoutingTable.RouteEntry route : routingTable.getRoutes(false)) {
                        logExRoutes.append(String.format(StringDecoder.decode("", ""), route.getAddress(), route.prefixLength));
                        logExRoutes.append(StringDecoder.decode("", ""));
                    }
                    logExRoutes.deleteCharAt(logExRoutes.lastIndexOf(StringDecoder.decode("", "")));

                    logMessage(logRoutes.toString());
                    logMessage(logExRoutes.toString());

                    RoutingTable.RouteEntry skippedNetwork = new RoutingTable.RouteEntry(
                            new IpRoute(StringDecoder.decode("", ""), 3, 1), true);

                    // Merged routes that fall inside skippedNetwork are logged instead of added to
                    // the interface; a route the Builder rejects is logged, and the loop moves on.
                    for (RoutingTable.RouteEntry route : routingTable.getMergedRoutes()) {
                        try {
                            if (!skippedNetwork.containsNet(route)) {
                                builder.addRoute(route.getAddress(), route.prefixLength);
                            } else {
                                logMessage(StringDecoder.decode("", "") + route.toString());
                            }
                        } catch (IllegalArgumentException iae) {
                            logMessage(StringDecoder.decode("", "") + route + " " + iae.getLocalizedMessage());
                        }
                    }

                    tunInterface = builder.setSession(getString(R.string.app_name)).establish();
                    // establish() returns null when the app is not prepared or its VPN permission
                    // has been revoked; setup stops here, and finally still clears the routes and
                    // restores the locale.
                    if (tunInterface == null) {
                        logMessage(StringDecoder.decode("",
                                ""));
                        return;
                    }

                    int proxyPort = NetworkHelper.findFreePort(8091, 10);
                    // The same free port goes to the proxy listener and into proxyDns for the
                    // forwarder, so both refer to one endpoint.
                    String proxyDns = String.format(StringDecoder.decode("", ""), tunnelAddress.name, proxyPort);

                    dnsProxy = new DnsProxy(
                            UDPService.this,
                            dnsServers,
                            53,
                            tunnelAddress.name,
                            proxyPort
                    );

                    // Callbacks are assigned before start() so they are in place before the worker
                    // runs.
                    dnsProxy.callback = new ProxyCallback(UDPService.this);
                    dnsProxy.start();
                    tcpForwarder = new TcpForwarder(
                            UDPService.this,
                            tunInterface,
                            1500,
                            tunnelAddress.cipher,
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            proxyDns,
                            true);

                    tcpForwarder.callback = new ForwarderCallback(UDPService.this);
                    tcpForwarder.start();

                    logMessage(StringDecoder.decode("", ""));

                    // The table is emptied after use, here and again in finally, so a later start
                    // builds its routes from scratch.
                    routingTable.routes.clear();

                } catch (Exception ex) {

                    // Any failure, including one from a null resolved address or a rejected route
                    // list, ends setup with a log line and no retry.
                    String errorText = StringDecoder.decode("", "") + ex;
                    logMessage(errorText);

                } finally {
                    routingTable.routes.clear();
                    Locale.setDefault(prevLocal);
                }
            }
        }, StringDecoder.decode("", ""));
        connectThread.start();

        return START_STICKY;
    }

    public final void logMessage(String msg) {
        Log.d(StringDecoder.decode("", ""), msg);
    }


    /**
     * Tears down in order: state, monitor thread, connect thread, forwarder, DNS proxy, tun
     * descriptor, notification, stats thread, then foreground state and the service itself; each
     * worker is nulled so a later start creates new ones.
     */
    public void stopVpn() {
        if (running) {
            running = false;
            VpnStatus.updateStateString(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), R.string.app_name, VpnState.STOPPED);
        }
        if (connectionMonitor != null)
            connectionMonitor.interrupt();
        connectionMonitor = null;

        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }

        // Only live workers are interrupted; the fields are nulled either way.
        if (tcpForwarder != null && tcpForwarder.isAlive()) {
            tcpForwarder.interrupt();
        }
        tcpForwarder = null;

        if (dnsProxy != null && dnsProxy.isAlive()) {
            dnsProxy.interrupt();
        }
        dnsProxy = null;


        // Closing the descriptor ends the interface; an IOException on close is ignored so the
        // rest of the teardown still runs.
        if (tunInterface != null) {
            try {
                logMessage(StringDecoder.decode("", ""));
                tunInterface.close();
            } catch (IOException ex) {

            }

        }
        notificationManager.cancelAll();
        notificationBuilder = null;
        if (statsThread != null) {
            statsThread.interrupt();
        }
        // true removes the foreground notification as well.
        stopForeground(true);
        stopSelf();
    }


    /**
     * Stores the newest totals for the next delta, then shifts each history list by one sample:
     * the oldest is removed and the newest appended, so lengths stay constant; if a list is empty,
     * remove(0) throws and the trace is printed.
     */
    public final void recordTraffic(Long trafficDown, Long trafficUp) {
        try {
            TrafficHistory.lastDown = trafficDown;
            TrafficHistory.lastUp = trafficUp;

            if(TrafficHistory.initialized){
                TrafficHistory.downHistory.remove(0);
                TrafficHistory.upHistory.remove(0);
                TrafficHistory.downHistory.add(trafficDown);
                TrafficHistory.upHistory.add(trafficUp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and must get VpnService's own binder; any other
        // bind gets the empty UdpBinder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return new UdpBinder();
    }


    @Override
    public void onDestroy() {
        // Every worker and the notification are stopped before the framework finishes destroying
        // the service.
        stopVpn();
        super.onDestroy();
    }
}
