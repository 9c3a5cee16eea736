package app.hardware;

/**
 * LED states of the installers' setLed codes: 1 red, 2 green, 3 off.
 */
public enum LedMode {
    OFF(3),
    RED(1),
    GREEN(2);

    public final int code;

    LedMode(int code) {
        this.code = code;
    }

    /**
     * The ordinal of the state with this code (OFF 0, RED 1, GREEN 2), or -1 for an unknown code.
     */
    public static int resolve(int code) {
        for (LedMode mode : values()) {
            if (mode.code == code) {
                return mode.ordinal();
            }
        }
        return -1;
    }
}
