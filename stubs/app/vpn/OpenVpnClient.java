/*
 * run reports CONNECTING, then reports CONNECTED only if establish returned a descriptor; a thrown
 * IOException or RuntimeException, or a null result, ends in DISCONNECTED. pause and resume switch
 * between PAUSED and CONNECTED.
 */
package app.vpn;

import android.net.VpnService;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import app.net2.NetworkHelper;

import config.VpnConfig;

import dev.master.amfiveg.vpn.R;

import java.io.IOException;
import java.net.InetAddress;

/** Stand-in for the native OpenVPN 3 core client (not to be had here): there is no OpenVPN server, so
 *  it only establishes the tunnel through the service's Builder with the service's routes and reports
 *  the states a client would. */
public class OpenVpnClient implements VpnController, Runnable {
    public final BaseVpnService service;
    public final VpnConfig config;
    public final Handler handler;
    public ParcelFileDescriptor tunnel;
    public boolean paused;

    public OpenVpnClient(BaseVpnService service, VpnConfig config) {
        this.service = service;
        this.config = config;
        this.handler = service.handler;
    }

    @Override
    public void run() {
        VpnStatus.updateStateString("CONNECTING", "", R.string.connecting, VpnState.CONNECTING);
        try {
            VpnService.Builder builder = service.new Builder();
            NetworkHelper.ServerOption address = NetworkHelper.selectServer();
            builder.addAddress(InetAddress.getByName(address.name), address.port);
            builder.setSession(config != null ? config.server : service.getString(R.string.app_name));
            service.applyRoutes(builder, service.includedRoutes);
            service.applyRoutes(builder, service.excludedRoutes);
            tunnel = builder.establish();
        } catch (IOException | RuntimeException e) {
            VpnStatus.logException(e);
        }
        // VpnService.Builder.establish returns null when the app has not been prepared as a VPN,
        // which leads to the disconnected branch here.
        if (tunnel != null) {
            VpnStatus.updateStateString("CONNECTED", "", R.string.connected, VpnState.CONNECTED);
        } else {
            VpnStatus.updateStateString("NOPROCESS", "", R.string.disconnected, VpnState.DISCONNECTED);
        }
    }

    public void pause(VpnController.Event reason) {
        paused = true;
        VpnStatus.updateStateString(reason.name(), "", R.string.wait, VpnState.PAUSED);
    }

    public void resume() {
        if (paused) {
            paused = false;
            VpnStatus.updateStateString("RESUME", "", R.string.connected, VpnState.CONNECTED);
        }
    }

    /** Closes the tunnel and reports it down; {@code replaced} is true when the service itself goes away. */
    public void stop(boolean replaced) {
        try {
            if (tunnel != null) {
                tunnel.close();
            }
        } catch (IOException e) {
            VpnStatus.logException(e);
        }
        tunnel = null;
        VpnStatus.updateStateString("NOPROCESS", "", R.string.disconnected, VpnState.DISCONNECTED);
    }

    /** A control-channel message: there is no server to send it to, so it is logged. */
    public void post_cc_msg(String message) {
        VpnStatus.logMessage("control message: " + message);
    }
}
