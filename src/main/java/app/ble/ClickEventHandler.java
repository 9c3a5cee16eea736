package app.ble;

import kotlin.jvm.internal.Intrinsics;

/**
 * Press latches for ButtonActionTask. They are volatile, so a change made on one thread is seen on
 * others.
 */
public final class ClickEventHandler {
    public final ClickEventListener callback;
    public boolean enabled;
    public volatile boolean talking;
    public volatile boolean sosPressed;
    public volatile boolean knobPressed;

    public ClickEventHandler(ClickEventListener callback, boolean enabled, int defaultsMask) {
        // bit 2 of the mask selects the default value true
        boolean enabledValue = (defaultsMask & 2) != 0 ? true : enabled;
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        this.enabled = enabledValue;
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
