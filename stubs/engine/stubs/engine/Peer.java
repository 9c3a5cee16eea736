package stubs.engine;

/**
 * Stand-in for the native engine (libpttp): the other side of the network, which a run or a test
 * plays through these entry points (a peer calling, talking, writing; the server's contact list,
 * presence, positions and update builds). Each one changes the engine's state and delivers the
 * events the engine would, through the app's event handler.
 */
public final class Peer {
    private Peer() {
    }

    /** The server's administrator adds a user (or a group with its members) to the contact list. */
    public static void provision(String uri, String name, boolean group, String... memberUris) {
        Contact c = new Contact(uri, name, group);
        c.setFlag(4, group);
        for (String m : memberUris) c.members.add(Directory.get().resolve(m, false));
        Directory.get().provision(c, false);
    }

    public static void deprovision(String uri) {
        Contact c = Directory.get().find(uri);
        if (c != null) Directory.get().provision(c, true);
    }

    /** fromUri calls in, privately (groupUri null) or into a group; returns the call id. */
    public static String callIn(String fromUri, String fromName, String groupUri) {
        Contact from = caller(fromUri, fromName);
        return Sessions.get().ring(from, groupUri == null ? null : Directory.get().resolve(groupUri, true)).id;
    }

    /** The peer ends the call (reason: 0 ended, 1 no answer, 3 busy, 7 not reachable...). */
    public static void hangUp(String callIdOrUri, int reason) {
        Sessions.get().end(call(callIdOrUri), reason);
    }

    /** talkerUri takes the floor in the call and sends these samples; false if the floor is not free. */
    public static boolean talk(String callIdOrUri, String talkerUri, short... samples) {
        return Sessions.get().peerTalks(call(callIdOrUri), caller(talkerUri, null), samples);
    }

    public static void stopTalking(String callIdOrUri) {
        Sessions.get().peerStops(call(callIdOrUri));
    }

    /** talkerUri, of higher priority, takes the floor from the user and talks. */
    public static void preempt(String callIdOrUri, String talkerUri, short... samples) {
        Sessions.get().revoke(call(callIdOrUri), caller(talkerUri, null), samples);
    }

    /** 0 normal, 1 prioritary, 2 emergency. */
    public static void urgency(String callIdOrUri, int level) {
        Call c = call(callIdOrUri);
        c.urgency = level;
        Engine.emit("PttpCallUrgencyChangeEvent", c, level);
    }

    /** A text from fromUri, privately (groupUri null) or in a group. */
    public static void sendText(String fromUri, String fromName, String groupUri, String text) {
        Msg m = incoming(0, fromUri, fromName, groupUri);
        m.text = text;
        Im.get().receive(m);
    }

    /** A file from fromUri, left on the content server (file) until the app fetches it. */
    public static void sendMedia(String fromUri, String fromName, String groupUri, String file, String mime) {
        Msg m = incoming(5, fromUri, fromName, groupUri);
        m.remoteUri = file;
        m.fileName = new java.io.File(file).getName();
        m.mime = mime;
        Im.get().receive(m);
    }

    /** A callback request, which the engine takes only with callback requests accepted (setting 2). */
    public static void requestCallback(String fromUri, String fromName) {
        if (Settings.bool(Settings.get().value(2))) Im.get().receive(incoming(2, fromUri, fromName, null));
    }

    public static void advertGroup(String fromUri, String fromName, String groupUri) {
        Msg m = incoming(3, fromUri, fromName, null);
        m.advertised = Directory.get().resolve(groupUri, true);
        Im.get().receive(m);
    }

    /** A message from the server (web administration). */
    public static void serverMessage(String text) {
        Msg m = incoming(0, "", "", null);
        m.server = true;
        m.text = text;
        Im.get().receive(m);
    }

    /** The presence of uri changes (0 none, 1 offline, 2 dnd, 3 online, 4 emergency, 5 invisible, 6 away). */
    public static void presence(String uri, int state) {
        Contact u = Directory.get().resolve(uri, false);
        u.presence = state;
        Engine.emit("PttpPocUpdatePresenceEvent", u, state);
        Engine.event(19, uri, String.valueOf(state));
    }

    /** uri publishes its position, in micro-degrees, with a radius in metres. */
    public static void location(String uri, int latitude, int longitude, int radius) {
        Contact u = Directory.get().resolve(uri, false);
        Presence.Location l = new Presence.Location(latitude, longitude, radius, true);
        u.lat = latitude;
        u.lon = longitude;
        u.radius = radius;
        u.located = true;
        Event e = new Event("PttpSipUpdateLocationEvent", u, 0);
        e.extra = l;
        Engine.emit(e);
        Engine.event(18, String.valueOf(latitude), String.valueOf(longitude), String.valueOf(radius));
    }

    /** The update server offers build version as file (an apk on disk). */
    public static void publishUpdate(String version, String file) {
        ShadowPttpModuleJNI.otaVersion = version;
        ShadowPttpModuleJNI.otaFile = file;
    }

    private static Contact caller(String uri, String name) {
        Contact k = Directory.get().find(uri);
        return k != null ? k : new Contact(uri, name, false);
    }

    private static Call call(String idOrUri) {
        Call c = Sessions.get().find(idOrUri);
        if (c == null) throw new IllegalArgumentException("no call " + idOrUri + " in " + Sessions.get().calls().size() + " calls");
        return c;
    }

    private static Msg incoming(int kind, String fromUri, String fromName, String groupUri) {
        return new Msg(kind, caller(fromUri, fromName), groupUri == null ? null : Directory.get().resolve(groupUri, true), false);
    }
}
