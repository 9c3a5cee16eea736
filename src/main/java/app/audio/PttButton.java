package app.audio;

import kotlin.jvm.internal.Intrinsics;

/*
 * Class to manage buttons, instances are stored in [ButtonRegistry]
 */
public final class PttButton {
    /**
     * pressedOnce and singlePressToggle are both reset by ButtonRegistry.setAllPressedState.
     */
    public boolean on;
    public boolean singlePressMode;
    public boolean pressedOnce;
    public boolean singlePressToggle;
    public int code;

    public boolean isOn() {
        return on;
    }
    public boolean isSinglePressMode() {
        return singlePressMode;
    }

    /**
     * Handles a press of the button, notifying the service and managing the state.
     *
     * In single press mode each press toggles the button: it turns on and notifies the on callback,
     * or turns off and notifies the off callback.
     * Otherwise the callback matching the current state is notified.
     *
     * @param onCallback  The on callback service to notify.
     * @param offCallback The off callback service to notify.
     */
    public void dispatchPress(Callback onCallback, Callback offCallback) {
        // The callbacks must be OnCallback and OffCallback instances. Any other Callback
        // implementation throws ClassCastException.
        Intrinsics.checkNotNullParameter(onCallback, "callbackOn");
        Intrinsics.checkNotNullParameter(offCallback, "callbackOff");
        // In single press mode, each press flips the toggle and on follows it. Outside that mode,
        // this method never changes on; only toggle does.
        if (singlePressMode) {
            singlePressToggle = !singlePressToggle;
            if (singlePressToggle) {
                ((OnCallback) onCallback).service.onPttButtonOn();
                on = true;
            } else {
                ((OffCallback) offCallback).service.onPttButtonOff();
                on = false;
            }
        } else {
            if (on) {
                ((OnCallback) onCallback).service.onPttButtonOn();
            } else {
                ((OffCallback)offCallback).service.onPttButtonOff();
            }
        }
    }

    /**
     * Handles a release of the button.
     *
     * In single press mode, while on, every second release notifies the on callback; while off,
     * the off callback is notified unless the button was pressed once.
     * Otherwise the callback matching the current state is notified.
     */
    public void dispatchRelease(Callback onCallback, Callback offCallback) {
        Intrinsics.checkNotNullParameter(onCallback, "callbackOn");
        Intrinsics.checkNotNullParameter(offCallback, "callbackOff");
        if (singlePressMode) {
            if (on) {
                // pressedOnce flips on every release while on. Releases 1, 2 and 3 notify on,
                // skip, and notify on.
                pressedOnce = !pressedOnce;
                if (pressedOnce) {
                    ((OnCallback)onCallback).service.onPttButtonOn();
                }
            } else {
                // While off, pressedOnce is not flipped. It keeps its value from the last on
                // period and decides whether off is notified.
                if (!pressedOnce)  ((OffCallback)offCallback).service.onPttButtonOff();
            }
        } else {
            if (on) {
                ((OnCallback)onCallback).service.onPttButtonOn();
            } else {
                ((OffCallback)offCallback).service.onPttButtonOff();
            }
        }
    }

    /**
     * The only way on changes outside single press mode.
     */
    public void toggle() {
        on = !on;
    }

    public String toString() {
        return "PttButtonCtrl{isOn=" + on + ", isSinglePressMode=" + singlePressMode +  ", " +
                "isPressedOnce=" + pressedOnce + ", action=" + "" + ", code=" + code + '}';
    }

    /**
     * Callback called by [dispatchPress] and [dispatchRelease]
     */
    public interface Callback {
    }

    public static final class DownEvent {
        public final PttButton button;

        public DownEvent(PttButton button) {
            Intrinsics.checkNotNullParameter(button, "button");
            this.button = button;
        }

        public final PttButton getButton() {
            return button;
        }
    }

    public static final class UpEvent {
        public final PttButton button;

        public UpEvent(PttButton button) {
            Intrinsics.checkNotNullParameter(button, "button");
            this.button = button;
        }

        public final PttButton getButton() {
            return button;
        }
    }

    public static final class ToggleEvent {
        public final PttButton button;

        public ToggleEvent(PttButton button) {
            Intrinsics.checkNotNullParameter(button, "button");
            this.button = button;
        }

        public final PttButton getButton() {
            return button;
        }
    }

    /** The button's settings (its single-press mode) changed. */
    public static final class PttButtonChangedEvent {
        public final PttButton button;

        public PttButtonChangedEvent(PttButton button) {
            Intrinsics.checkNotNullParameter(button, "button");
            this.button = button;
        }

        public final PttButton getButton() {
            return button;
        }
    }

    public static final class ToggleIntentEvent {
        public final PttButton button;

        public ToggleIntentEvent(PttButton button) {
            Intrinsics.checkNotNullParameter(button, "button");
            this.button = button;
        }

        public final PttButton getButton() {
            return button;
        }
    }
}
