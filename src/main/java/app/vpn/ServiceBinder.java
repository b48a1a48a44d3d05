package app.vpn;

import android.os.Binder;

/** The binder a bound client gets from BaseVpnService. */
public abstract class ServiceBinder extends Binder {
}
