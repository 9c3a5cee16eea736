package stubs.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine (libpttp): the contact list as the XDM server keeps it. Adding,
 * editing and removing go to the server (which needs the registration); synchronize fetches it.
 * XDM states: 0 idle, 1 synchronizing, 2 synchronized, 3 failed; 2 and 3 are terminal.
 */
final class Directory extends Native {
    static Directory instance = new Directory();

    final Map<String, Contact> server = new LinkedHashMap<>();
    final Map<String, Contact> local = new LinkedHashMap<>();
    int state;

    static synchronized Directory get() {
        return instance;
    }

    static void reset() {
        instance = new Directory();
    }

    /** The own account, from the settings: 22 user, 23 domain, 5 display name. */
    static Contact me() {
        Settings s = Settings.get();
        return new Contact(new Contact.SipUri(Settings.str(s.value(22)), Settings.str(s.value(23))).uri(), Settings.str(s.value(5)), false);
    }

    /** The stored contact for uri, or a new unknown one. */
    Contact resolve(String uri, boolean group) {
        Contact c = find(uri);
        return c != null ? c : new Contact(uri, "", group);
    }

    synchronized Contact find(String uri) {
        return local.get(uri);
    }

    synchronized List<Contact> list(Boolean groups) {
        List<Contact> out = new ArrayList<>();
        for (Contact c : local.values()) if (groups == null || c.group == groups) out.add(c);
        return out;
    }

    /** Writes a copy of c to the server list (replacing the entry under old), then the local one. */
    void store(String old, Contact c) {
        if (!writable()) return;
        synchronized (this) {
            server.remove(old);
            local.remove(old);
            if (c != null) {
                server.put(c.uri, c.copy());
                local.put(c.uri, server.get(c.uri));
            }
        }
        changed();
    }

    /** Adds c; a group saved without a URI gets a new one of its own, owned by its creator (flag 0). */
    void add(Contact c) {
        if (c.group && c.uri.isEmpty()) {
            c = c.copy();
            synchronized (this) {
                String domain = Settings.str(Settings.get().value(23));
                for (int n = server.size() + 1; c.uri.isEmpty() || server.containsKey(c.uri); n++) c.uri = new Contact.SipUri("group" + n, domain).uri();
            }
            c.setFlag(0, true);
        }
        store(c.uri, c);
    }

    /** What the server side changes by itself (an administrator), pushed to the client. */
    void provision(Contact c, boolean remove) {
        synchronized (this) {
            if (remove) {
                server.remove(c.uri);
                local.remove(c.uri);
            } else {
                server.put(c.uri, c);
                local.put(c.uri, c);
            }
        }
        changed();
    }

    void synchronize() {
        state = 1;
        Engine.emit("PttpXdmcSynchronizeEvent", null, state);
        boolean ok = writable();
        synchronized (this) {
            if (ok) {
                local.clear();
                local.putAll(server);
            }
        }
        state = ok ? 2 : 3;
        Engine.emit("PttpXdmcSynchronizeEvent", null, state);
        if (ok) changed();
    }

    /** The XDM server is reached through the registration; without it the request fails (result 1). */
    private boolean writable() {
        if (Sip.get().connected()) return true;
        Engine.emit("PttpContactsErrorEvent", null, 1);
        Engine.event(33, "1");
        return false;
    }

    private void changed() {
        Engine.emit("PttpContactsChangedEvent", null, 0);
        Engine.event(32);
    }
}
