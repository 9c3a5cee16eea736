package app.accessory.link;

import android.content.Context;

/**
 * Stand-in for the link to a wired PTT accessory (its status light and busy line). The link speaks
 * the accessory maker's protocol, which is in no library the project can get. This stand-in finds
 * no accessory, so PTTService never starts the link; the calls below only keep the state they are
 * given. Only the members the app calls.
 */
public final class AccessoryLink {
    public enum Status {
        IDLE,
        BUSY
    }

    private static boolean running;
    private static Status status = Status.IDLE;
    private static boolean busy;

    public static boolean isSupported(Context context) {
        return false;
    }

    public static void start(Context context) {
        running = true;
    }

    public static void stop() {
        running = false;
    }

    public static void setStatus(Status newStatus) {
        status = newStatus;
    }

    public static void setBusy(boolean newBusy) {
        busy = newBusy;
    }
}
