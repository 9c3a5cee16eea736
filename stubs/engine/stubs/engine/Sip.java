package stubs.engine;

/**
 * Stand-in for the native engine (libpttp): SIP registration of the account in the settings
 * (22 user, 6 password, 23 domain) with an in-memory registrar that refuses an empty user name or
 * password, as a server would. States: 0 unregistered, 1 registering, 2 registered, 3 refused,
 * 4 waiting for a network; 0, 2 and 3 are terminal, 3 a failure.
 */
final class Sip extends Native {
    static final String[] NAMES = {"Unregistered", "Registering", "Registered", "RegistrationFailed", "WaitingForNetwork"};
    static Sip instance = new Sip();

    int state;
    boolean active, network = true;
    int publishExpire;
    String bssid;

    static synchronized Sip get() {
        return instance;
    }

    static void reset() {
        instance = new Sip();
    }

    static boolean isTerminal(int s) {
        return s == 0 || s == 2 || s == 3;
    }

    boolean connected() {
        return state == 2;
    }

    /** 1 = connect; 0 = connect once a network bearer is there. */
    void setState(int s) {
        active = true;
        network = s == 1;
        if (network) register();
        else unregister(4);
    }

    void register() {
        if (!active || !network) return;
        state = 1;
        Engine.emit("PttpSipRegisteringEvent", null, state);
        Settings st = Settings.get();
        boolean ok = !Settings.str(st.value(22)).isEmpty() && !Settings.str(st.value(6)).isEmpty();
        state = ok ? 2 : 3;
        Engine.emit(ok ? "PttpSipRegisteredEvent" : "PttpSipRegistrationFailedEvent", null, state);
        if (!ok) return;
        Engine.emit("PttpPocConnectedEvent", null, 0);
        Directory.get().synchronize();
        publishStatus();
        Sessions.rejoinSaved();
    }

    void unregister(int to) {
        boolean was = state == 2;
        if (was) Sessions.get().dropAll(to == 4 ? 9 : 0);
        state = to;
        Engine.emit("PttpSipUnregisteredEvent", null, state);
        if (was) Engine.emit("PttpPocDisconnectedEvent", null, 0);
    }

    void disconnect() {
        active = false;
        unregister(0);
    }

    void networkGained() {
        network = true;
        if (state != 2) register();
    }

    void networkLost() {
        network = false;
        if (active) unregister(4);
    }

    /** Publishes the own status (setting 26) while registered and presence (27) is on. */
    void publishStatus() {
        Settings st = Settings.get();
        if (connected() && Settings.bool(st.value(27))) {
            Engine.emit("PttpStatusPublishedEvent", null, Settings.num(st.value(26)));
        }
    }
}
