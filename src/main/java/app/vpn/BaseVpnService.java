package app.vpn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.util.Base64;

import config.VpnConfig;

import dev.master.amfiveg.vpn.R;

import settings.Preferences;

import util.StringDecoder;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Vector;

public abstract class BaseVpnService extends VpnService implements VpnStatus.StateListener, Handler.Callback, IInterface {
    public static final String BIND_ACTION = StringDecoder.decode("", "");
    public static final String STOP_ACTION = StringDecoder.decode("", "");
    public static final String BYPASS_ADDRESS = StringDecoder.decode("", "");
    public static final String SERVICE_KEY = StringDecoder.decode("", "");
    public static final String PREF_NAME = StringDecoder.decode("", "");

    public final IBinder binder = new ServiceBinder() {
    };
    public final Vector<String> messages = new Vector<>();
    public VpnController controller;
    public Handler handler;
    public HandlerThread handlerThread;
    public final RouteList includedRoutes = new RouteList();
    public final RouteList excludedRoutes = new RouteList();
    public VpnConfig config;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;
    public int flags;
    public ProxyInfo proxy;
    public final Object lock = new Object();
    public Thread thread = null;
    public String profileName = null;
    public IpRoute probeServer = null;
    public String statusText = null;
    public boolean persistent = false;

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(BIND_ACTION))
            return this.binder;
        else
            return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread(StringDecoder.decode("", ""));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        connectivityManager = (ConnectivityManager)this.getSystemService(StringDecoder.decode("", ""));
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            /**
             * Called when the framework has a hard loss of the network or when the graceful failure ends.
             *
             * @param network The Network that is no longer available.
             */
            @Override
            public void onLost(Network network) {
                super.onLost(network);

                VpnController current = controller;
                if (current != null) {
                    OpenVpnClient client = (OpenVpnClient) current;
                    client.handler.post(new PauseTask(client, VpnController.Event.SUSPENDED));
                }
            }

            /**
             * Called when the framework connects and has declared a new network ready for use.
             * This callback may be called more than once if the Network that is
             * satisfying the request changes.
             *
             * @param network The Network of the satisfying network.
             */
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                VpnController current = controller;
                if (current != null)
                    ((OpenVpnClient) current).resume();
            }
        };

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public void onRevoke() {
        VpnStatus.logError(R.string.permission_revoked);
        ((OpenVpnClient) controller).stop(false);
        cleanup();
    }

    public final void cleanup() {
        synchronized (lock) {
            thread = null;
        }

        SharedPreferences prefs = Preferences.getDefault(BaseVpnService.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.TAG, null);
        editor.apply();

        if (persistent) {
            return;
        }

        stopForeground(false);
        stopSelf();
        synchronized (VpnStatus.class) {
            VpnStatus.stateListeners.remove(this);
        }
    }

    public abstract void onStateUpdate(VpnState state, Intent intent);
    @Override
    public void onDestroy() {
        synchronized (lock) {
            if (thread != null) {
                ((OpenVpnClient) controller).stop(true);
            }
        }

        synchronized (VpnStatus.class) {
            VpnStatus.stateListeners.remove(this);
        }

        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }

        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public void onLog(String message) {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Register as state listener and replay the last known state
        synchronized (VpnStatus.class) {
            if (!VpnStatus.stateListeners.contains(this)) {
                VpnStatus.stateListeners.add(this);
                String lastState = VpnStatus.lastState;
                if (lastState != null) {
                    onStateChanged(lastState, VpnStatus.lastStateMessage, VpnStatus.lastStateResId,
                            VpnStatus.lastLevel, VpnStatus.lastIntent);
                }
            }
        }

        if (intent != null && BIND_ACTION.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }

        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            if (controller != null) {
                ((OpenVpnClient) controller).stop(false);
            }
            cleanup();
            return START_NOT_STICKY;
        }

        VpnConfig loaded;
        try (FileInputStream fileStream = openFileInput(StringDecoder.decode("", ""));
             ObjectInputStream objectStream = new ObjectInputStream(fileStream)) {
            loaded = (VpnConfig) objectStream.readObject();
            loaded.onLoaded();
        } catch (Exception e) {
            VpnStatus.logException(e);
            loaded = null;
        }
        config = loaded;
        VpnStatus.logInfo(R.string.building_configration);

        VpnStatus.updateStateString(StringDecoder.decode("", ""), "", R.string.building_configration, VpnState.STARTING);
        onStateUpdate(VpnState.STARTING, null);
        handler.post(new StartClientTask(this));

        return START_STICKY;
    }

    public final boolean isBypassed(String route) {
        return route != null && (route.startsWith(StringDecoder.decode("", "")) || StringDecoder.decode("", "").equals(route) ||
                BYPASS_ADDRESS.equals(route));
    }

    @Override
    public void onStateChanged(String profileName, String status, int resId, VpnState state, Intent intent) {
        // Connection has stopped.
        if (thread == null) {
            return;
        }

        switch (state) {
            case PAUSED:
                onPaused();
                return;
            case CONNECTED:
                onConnecting();
                break;
        }

        onStateUpdate(state, intent);
    }

    public void addRouteEntry(String cidr, boolean bypass) {
        String[] parts = cidr.split(StringDecoder.decode("", ""));
        try {
            InetAddress[] addresses = InetAddress.getAllByName(parts[0]);
            Inet6Address addr = (Inet6Address) addresses[0];
            int prefixLength = Integer.parseInt(parts[1]);
            RouteList.Route route = new RouteList.Route(addr, prefixLength, bypass);
            excludedRoutes.entries.add(route);
        } catch (UnknownHostException e) {
            VpnStatus.logException(e);
        }
    }

    public void addRoute(String route, String bypassKeyword) {
        addRouteEntry(route, isBypassed(bypassKeyword));
    }

    public void sendMessage(String text) {
        if (controller == null) {
            return;
        }

        String base64 = Base64.encodeToString(text.getBytes(Charset.forName(StringDecoder.decode("", ""))), Base64.DEFAULT);
        OpenVpnClient client = (OpenVpnClient) controller;
        client.handler.post(new LogPostTask(client, base64));
    }

    public abstract void onConnecting();

    public abstract void onPaused();

    @Override
    public boolean handleMessage(Message msg) {
        Runnable runnable = msg.getCallback();
        if (runnable != null) {
            runnable.run();
            return true;
        } else {
            return false;
        }
    }

    public final void applyRoutes(Builder builder, RouteList routes) {
        for (RouteList.Route route : routes.getRoutes(true)) {
            try {
                builder.addRoute(route.toPrefix());
            } catch (UnknownHostException | IllegalArgumentException e) {
                VpnStatus.logMessage(getString(R.string.route_rejected) + route + " " + e.getLocalizedMessage());
            }
        }

        for (RouteList.Route route : routes.getRoutes(false)) {
            try {
                builder.excludeRoute(route.toPrefix());
            } catch (UnknownHostException | IllegalArgumentException e) {
                VpnStatus.logMessage(getString(R.string.route_rejected) + route + " " + e.getLocalizedMessage());
            }
        }
    }
}
