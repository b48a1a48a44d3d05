/*
 * Robolectric tests for VPNService in OpenVPN mode: status text per level, notification updates on
 * state changes, the start command's client and stats threads, route building and revoke cleanup.
 * VpnStatus and VPNService keep static listener lists, last state, last level and a connected
 * flag, so reset() runs before and after every test and builds a fresh service that has not been
 * created. The recorder listener collects each delivered level and log line in order into
 * synchronized Vectors, since the client thread reports from outside the test thread.
 */
package dev.master.amfiveg.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.IpPrefix;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.vpn.Constants;
import app.vpn.OpenVpnClient;
import app.vpn.RouteList;
import app.vpn.VpnState;
import app.vpn.VpnStatus;
import master.ds.app.service.VPNService;
import settings.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenVpnModeTest {
    VPNService service;
    final List<VpnState> levels = new Vector<>();
    final List<String> logs = new Vector<>();
    final VpnStatus.StateListener recorder = new VpnStatus.StateListener() {
        public void onStateChanged(String s, String m, int r, VpnState level, Intent i) { levels.add(level); }
        public void onLog(String message) { logs.add(message); }
    };

    /**
     * Running both before and after keeps static listeners and flags from leaking into other test
     * classes.
     */
    @Before @After
    public void reset() {
        VpnStatus.stateListeners.clear();
        VpnStatus.trafficListeners.clear();
        VpnStatus.lastState = null;
        VpnStatus.lastLevel = VpnState.DISCONNECTED;
        VPNService.connected = false;
        // get() on the built controller returns the service without calling onCreate.
        service = Robolectric.buildService(VPNService.class).get();
        // Set by hand because onCreate, which is not run here, would normally provide it.
        service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    String text(Notification n) {
        // Reads the notification's body text; String.valueOf turns a missing text into the string
        // "null".
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void statusTextFollowsTheLevel() {
        // statusText also sets the static connected flag: true for CONNECTED, false for
        // DISCONNECTED, and false for CONNECTING even when it was true before.
        assertEquals(service.getString(R.string.connected), service.statusText(VpnState.CONNECTED));
        assertTrue(VPNService.connected);
        assertEquals(service.getString(R.string.disconnected), service.statusText(VpnState.DISCONNECTED));
        assertFalse(VPNService.connected);
        VPNService.connected = true;
        assertEquals(service.getString(R.string.connecting), service.statusText(VpnState.CONNECTING));
        assertFalse(VPNService.connected);
    }

    @Test
    public void stateChangesDriveTheNotification() {
        // With no client thread set, a state change builds no notification.
        service.onStateChanged("", "", 0, VpnState.CONNECTING, null);
        assertNull(service.notificationBuilder);
        // An unstarted Thread is enough for onStateChanged to post the foreground notification.
        service.thread = new Thread();
        service.onStateChanged("", "", 0, VpnState.CONNECTING, null);
        assertEquals(service.getString(R.string.connecting), text(shadowOf(service).getLastForegroundNotification()));
        // trafficListener joins VpnStatus only once the level is CONNECTED.
        assertFalse(VpnStatus.trafficListeners.contains(service.trafficListener));
        service.onStateChanged("", "", 0, VpnState.CONNECTED, null);
        assertTrue(VpnStatus.trafficListeners.contains(service.trafficListener));
        // Updates after the first go through notificationManager, which is why its list is read
        // here.
        assertEquals(service.getString(R.string.connected),
                text(shadowOf(service.notificationManager).getAllNotifications().get(0)));
        // PAUSED drops the builder, removes trafficListener and cancels the notification.
        service.onStateChanged("", "", 0, VpnState.PAUSED, null);
        assertNull(service.notificationBuilder);
        assertFalse(VpnStatus.trafficListeners.contains(service.trafficListener));
        assertTrue(shadowOf(service.notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void startCommandRunsTheClient() throws Exception {
        VpnStatus.stateListeners.add(recorder);
        // A real HandlerThread gives the service its own looper; work posted to it runs only when
        // that looper is idled below.
        service.handlerThread = new HandlerThread("vpn");
        service.handlerThread.start();
        service.handler = new Handler(service.handlerThread.getLooper());
        // A stored CONNECTED state is replayed to the service when it registers as a listener,
        // which adds trafficListener right after onStartCommand.
        VpnStatus.lastState = "X";
        VpnStatus.lastLevel = VpnState.CONNECTED;
        service.thread = new Thread();
        service.onStartCommand(new Intent(), 0, 1);
        service.statsThread.setName(""); // the stats loop ends once the name is the hidden ""
        assertTrue(VpnStatus.stateListeners.contains(service));
        assertTrue(VpnStatus.trafficListeners.contains(service.trafficListener)); // replayed CONNECTED
        // Runs the work onStartCommand posted, which sets controller to an OpenVpnClient and
        // starts its thread.
        shadowOf(service.handlerThread.getLooper()).idle();
        assertTrue(service.controller instanceof OpenVpnClient);
        // Waits up to 5 s for the client thread; it ends on its own after reporting STARTING,
        // CONNECTING and DISCONNECTED.
        service.thread.join(5000);
        assertEquals(List.of(VpnState.STARTING, VpnState.CONNECTING, VpnState.DISCONNECTED), levels);
        assertEquals(VpnState.DISCONNECTED, VpnStatus.lastLevel);
        // The notification follows the final DISCONNECTED level.
        assertEquals(service.getString(R.string.disconnected),
                text(shadowOf(service.notificationManager).getAllNotifications().get(0)));
        // Stops the HandlerThread so its looper does not outlive the test.
        service.handlerThread.quit();
    }

    @Test
    public void statsThreadEndsOnRestartAndDestroy() throws Exception {
        // The main looper is enough here since no posted work is run.
        service.handler = new Handler(Looper.getMainLooper());
        service.onStartCommand(new Intent(), 0, 1);
        Thread first = service.statsThread;
        // A second start command must end the stats thread begun by the first.
        service.onStartCommand(new Intent(), 0, 2);
        // join with a timeout then isAlive lets a thread that keeps running fail the test instead
        // of hanging it.
        first.join(3000);
        assertFalse(first.isAlive());
        // onDestroy must end the current stats thread as well.
        service.onDestroy();
        service.statsThread.join(3000);
        assertFalse(service.statsThread.isAlive());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void routesGoIntoTheBuilder() throws Exception {
        VpnStatus.stateListeners.add(recorder);
        RouteList list = new RouteList();
        // getRoutes(flag) returns the entries whose third argument matches, in insertion order.
        RouteList.Route in = new RouteList.Route((Inet6Address) InetAddress.getByName("fd00::"), 8, true);
        RouteList.Route out = new RouteList.Route((Inet6Address) InetAddress.getByName("fd00:1::"), 32, false);
        // The ::1/128 entry is kept in the list but rejected by applyRoutes, which logs it instead
        // of adding it.
        RouteList.Route bad = new RouteList.Route((Inet6Address) InetAddress.getByName("::1"), 128, true);
        list.entries.add(in);
        list.entries.add(out);
        list.entries.add(bad);
        assertEquals(List.of(in, bad), list.getRoutes(true));
        assertEquals(List.of(out), list.getRoutes(false));
        // VpnService.Builder is an inner class, so it is created through the service instance.
        VpnService.Builder builder = service.new Builder();
        service.applyRoutes(builder, list);
        // Builder offers no getter for its routes, so the private mRoutes list is read by
        // reflection.
        Field field = VpnService.Builder.class.getDeclaredField("mRoutes");
        field.setAccessible(true);
        List<RouteInfo> routes = (List<RouteInfo>) field.get(builder);
        // Entries with true become unicast routes, entries with false become throw routes that
        // exclude their range, and the rejected entry is absent.
        assertEquals(2, routes.size());
        assertEquals(new IpPrefix("fd00::/8"), routes.get(0).getDestination());
        assertEquals(RouteInfo.RTN_UNICAST, routes.get(0).getType());
        assertEquals(new IpPrefix("fd00:1::/32"), routes.get(1).getDestination());
        assertEquals(RouteInfo.RTN_THROW, routes.get(1).getType());
        assertEquals(1, logs.size());
        // The log line starts with the route_rejected text followed by the route's string form.
        assertTrue(logs.get(0).startsWith(service.getString(R.string.route_rejected) + bad));
        assertFalse(service.isBypassed(null));
        assertTrue(service.isBypassed("10.0.0.1"));
    }

    @Test
    public void revokeStopsTheClientAndCleansUp() {
        // A stored profile under Constants.TAG must be removed by the revoke.
        Preferences.getDefault(service).edit().putString(Constants.TAG, "profile").commit();
        service.controller = new OpenVpnClient(service, null);
        service.thread = new Thread();
        VpnStatus.stateListeners.add(service);
        VpnStatus.stateListeners.add(recorder);
        // onRevoke reports DISCONNECTED once, clears thread, unregisters the service, removes the
        // stored key and calls stopSelf.
        service.onRevoke();
        assertEquals(List.of(VpnState.DISCONNECTED), levels);
        assertNull(service.thread);
        assertFalse(VpnStatus.stateListeners.contains(service));
        assertFalse(Preferences.getDefault(service).contains(Constants.TAG));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
