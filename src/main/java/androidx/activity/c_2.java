package androidx.activity;

import app.vpn.BaseVpnService;
import app.vpn.OpenVpnClient;

/** A task posted to a service's handler; 8 starts the OpenVPN client thread of the BaseVpnService given. */
public final class c_2 implements Runnable {
    public final Object target;
    public final int task;

    public c_2(Object target, int task) {
        this.target = target;
        this.task = task;
    }

    @Override
    public void run() {
        if (task == 8) {
            BaseVpnService service = (BaseVpnService) target;
            synchronized (service.lock) {
                OpenVpnClient client = new OpenVpnClient(service, service.config);
                service.controller = client;
                service.thread = new Thread(client, "OpenVpnClient");
                service.thread.start();
            }
        }
    }
}
