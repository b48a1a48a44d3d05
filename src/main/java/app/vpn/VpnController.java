/*
 * Marker for a running client; its only member is the event enum that PauseTask passes as a pause
 * reason.
 */
package app.vpn;

/** A running VPN client, as the service sees it. */
public interface VpnController {
    enum Event { SUSPENDED }
}
