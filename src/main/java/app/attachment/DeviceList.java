package app.attachment;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * Devices with a dedicated PTT key: the key code each model reports for it.
 */
public final class DeviceList {
    /**
     * Key code of the PTT key by Build.MODEL. Samsung's XCover models report their XCover side
     * key as 1015, the code PttXcoverButtonReceiver also takes for PTT.
     */
    public static final HashMap<String, Integer> pttKeyCodes = new HashMap<>();

    static {
        pttKeyCodes.put("SM-G390F", 1015);   // Galaxy XCover 4
        pttKeyCodes.put("SM-G398FN", 1015);  // Galaxy XCover 4s
        pttKeyCodes.put("SM-G715F", 1015);   // Galaxy XCover Pro
        pttKeyCodes.put("SM-G715FN", 1015);  // Galaxy XCover Pro
        pttKeyCodes.put("SM-G525F", 1015);   // Galaxy XCover 5
        pttKeyCodes.put("SM-G736B", 1015);   // Galaxy XCover 6 Pro
    }

    /**
     * True when the device has no volume down key, which otherwise is the default PTT key.
     */
    public static boolean isVolumeKeyUnsupported() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_DOWN);
    }
}
