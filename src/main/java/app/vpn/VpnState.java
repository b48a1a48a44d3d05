/*
 * Connection levels passed through VpnStatus; isConnected checks for CONNECTED, and DISCONNECTED
 * is the level recorded at start.
 */
package app.vpn;

/** Connection levels. */
public enum VpnState {
    CONNECTED, WAIT, CONNECTING, STARTING, RECONNECTING, PAUSED, AUTH_FAILED, STOPPED, NONETWORK, DISCONNECTED
}
