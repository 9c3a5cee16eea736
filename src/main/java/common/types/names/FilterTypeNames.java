package common.types.names;

/**
 * Names of the message filters of MessagesViewerFragment, for the log.
 */
public final class FilterTypeNames {
    private static final String[] NAMES = {"ALL", "CHATS", "AUDIO", "IMAGES"};

    /**
     * filterType 1 all, 2 chats, 3 audio, 4 images; e.g. 3 gives "AUDIO".
     */
    public static String nameOf(int filterType) {
        return NAMES[filterType - 1];
    }
}
