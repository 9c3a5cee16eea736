package stubs.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine (libpttp): a contact, user or group. A user has access
 * (1 accepted, 2 blocked, 3 none), presence and location; a group has a type (0 chat, 1 other),
 * flags (bit n = flag n: 0 owned by the user, 1 one-to-many, 2 join on start, 4 saved to the
 * contact list; a group not saved is temporary) and members.
 */
final class Contact extends Native {
    String uri, name;
    final boolean group;
    int access = 1, presence, lat, lon, radius, type, flags;
    boolean located;
    List<Contact> members = new ArrayList<>();

    Contact(String uri, String name, boolean group) {
        this.uri = uri == null ? "" : uri;
        this.name = name == null ? "" : name;
        this.group = group;
    }

    Contact copy() {
        Contact c = new Contact(uri, name, group);
        c.access = access;
        c.presence = presence;
        c.lat = lat;
        c.lon = lon;
        c.radius = radius;
        c.located = located;
        c.type = type;
        c.flags = flags;
        c.members = new ArrayList<>(members);
        return c;
    }

    String displayName() {
        return !name.isEmpty() ? name : new SipUri(uri).user;
    }

    boolean hasFlag(int flag) {
        return (flags & (1 << flag)) != 0;
    }

    void setFlag(int flag, boolean on) {
        flags = on ? flags | (1 << flag) : flags & ~(1 << flag);
    }

    /** A SIP address "sip:user@host"; validate gives 0 ok, 1 empty user, 2 empty host. */
    static final class SipUri extends Native {
        final String user, host;

        SipUri(String uri) {
            String s = uri == null ? "" : uri.trim();
            if (s.startsWith("sip:")) s = s.substring(4);
            int at = s.indexOf('@');
            user = at < 0 ? s : s.substring(0, at);
            host = at < 0 ? "" : s.substring(at + 1);
        }

        SipUri(String user, String host) {
            this.user = user == null ? "" : user.trim();
            this.host = host == null ? "" : host.trim();
        }

        int validate() {
            return user.isEmpty() ? 1 : host.isEmpty() ? 2 : 0;
        }

        String uri() {
            return "sip:" + user + "@" + host;
        }
    }
}
