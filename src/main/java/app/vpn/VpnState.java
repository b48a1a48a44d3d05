package app.vpn;

/** Connection levels; the services switch on the ordinals (0 connected, 5 paused, 9 disconnected). */
public enum VpnState {
    CONNECTED, WAIT, CONNECTING, STARTING, RECONNECTING, PAUSED, AUTH_FAILED, STOPPED, NONETWORK, DISCONNECTED
}
