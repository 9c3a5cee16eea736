package app.ble;

import kotlin.jvm.internal.Intrinsics;

/**
 * Press latches for ButtonActionTask. They are volatile, so a change made on one thread is seen on
 * others.
 */
public final class ClickEventHandler {
    public final ClickEventListener callback;
    public boolean retryEnabled;
    public volatile boolean scanning;
    public volatile boolean connected;
    public volatile boolean connecting;

    public ClickEventHandler(ClickEventListener callback, boolean retryEnabled, int defaultsMask) {
        // bit 2 of the mask selects the default value true
        boolean enabled = (defaultsMask & 2) != 0 ? true : retryEnabled;
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        this.retryEnabled = enabled;
    }

    /** The classic accessory's commands, as BtClassicManager's read loop dispatches them. */
    public interface ClickEventListener {
        void pttPressedStartRec();

        void pttReleasedStopRec();

        void ptt1PressedStopRec();

        void ptt2Pressed();

        void pttSosPressed();
    }
}
