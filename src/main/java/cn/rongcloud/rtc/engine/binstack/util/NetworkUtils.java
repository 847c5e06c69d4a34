package cn.rongcloud.rtc.engine.binstack.util;

/**
 * Server address helpers.
 */
public class NetworkUtils {

    /**
     * Reduces a VOIP server address to the "host:port" the signalling managers split: a scheme and
     * a path are dropped, and port 80 is added when none is given. A quic:// address is kept as it
     * is, so that joining can refuse it.
     */
    public static String VOIPServerAddressConfig(String address) {
        // A null address is returned unchanged.
        if (address == null || address.contains("quic://")) {
            return address;
        }
        String hostPort = address.trim();
        int scheme = hostPort.indexOf("://");
        if (scheme != -1) {
            hostPort = hostPort.substring(scheme + 3);
        }
        int path = hostPort.indexOf('/');
        if (path != -1) {
            hostPort = hostPort.substring(0, path);
        }
        return hostPort.contains(":") ? hostPort : hostPort + ":80";
    }
}
