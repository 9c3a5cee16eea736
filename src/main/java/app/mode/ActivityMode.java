package app.mode;

/**
 * The screens PTTActivity.setMode switches between; the mode number is the ordinal plus one.
 */
public enum ActivityMode {
    NONE,
    LOGIN,
    MAIN,
    MESSAGES;

    /**
     * Name of a mode number for the log, e.g. 2 gives "LOGIN".
     */
    public static String nameOf(int mode) {
        return values()[mode - 1].name();
    }
}
