package app.sip;

/**
 * A SIP URI such as "sip:host:5070;transport=tcp".
 */
public class SipAddress {
    public final String uri;

    public SipAddress(String uri) {
        this.uri = uri;
    }

    /**
     * The port of the host part, or the default 5060 (5061 for sips) when none is given.
     */
    public int getPort() {
        String rest = uri.trim();
        boolean secure = rest.regionMatches(true, 0, "sips:", 0, 5);
        if (secure) {
            rest = rest.substring(5);
        } else if (rest.regionMatches(true, 0, "sip:", 0, 4)) {
            rest = rest.substring(4);
        }
        rest = rest.substring(rest.indexOf('@') + 1);
        int end = rest.length();
        for (int i = 0; i < rest.length(); i++) {
            if (rest.charAt(i) == ';' || rest.charAt(i) == '?') {
                end = i;
                break;
            }
        }
        String hostPort = rest.substring(0, end);
        // An IPv6 host is in brackets and has colons of its own
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0 || colon < hostPort.lastIndexOf(']')) {
            return secure ? 5061 : 5060;
        }
        return Integer.parseInt(hostPort.substring(colon + 1));
    }
}
