/*
 * Reads into one buffer of mtu bytes and discards each packet; only tunnel and mtu are kept, and
 * the other constructor arguments are ignored.
 */
package app.net2;

import android.os.ParcelFileDescriptor;

import callbacks.ForwarderCallback;

import java.io.FileInputStream;
import java.io.IOException;

import master.ds.app.service.UDPService;

/** Stand-in for the native user-space TCP/IP forwarder (no served package does its work): it reads the
 *  tunnel's packets until it is interrupted or the tunnel closes, forwards none, and tells its callback
 *  when it stops. */
public class TcpForwarder extends Thread {
    public final ParcelFileDescriptor tunnel;
    public final int mtu;
    public ForwarderCallback callback;

    public TcpForwarder(UDPService service, ParcelFileDescriptor tunnel, int mtu, String address, String netmask,
                        String socksServer, String udpGateway, String dnsAddress, boolean transparentDns) {
        super("TcpForwarder");
        this.tunnel = tunnel;
        this.mtu = mtu;
    }

    @Override
    public void run() {
        FileInputStream packets = new FileInputStream(tunnel.getFileDescriptor());
        byte[] packet = new byte[mtu];
        try {
            while (!isInterrupted() && packets.read(packet) >= 0) {
            }
        } catch (IOException e) {
        }
        if (callback != null) {
            callback.onStopped();
        }
    }
}
