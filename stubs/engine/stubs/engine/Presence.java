package stubs.engine;

/**
 * Stand-in for the native engine (libpttp): presence values. state 0 none, 1 offline, 2 do not
 * disturb, 3 online, 4 emergency, 5 invisible, 6 away; a location in micro-degrees and metres.
 */
final class Presence extends Native {
    final int state;

    Presence(int state) {
        this.state = state;
    }

    boolean online() {
        return state == 3 || state == 4;
    }

    static final class Location extends Native {
        final int lat, lon, radius;
        final boolean valid;

        Location(int lat, int lon, int radius, boolean valid) {
            this.lat = lat;
            this.lon = lon;
            this.radius = radius;
            this.valid = valid;
        }
    }
}
