/*
 * Checks that LedMode.resolve maps codes 1, 2 and 3 to the ordinals of RED, GREEN and OFF, and
 * returns -1 for an unmapped code such as 7.
 */
package app.hardware;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LedModeTest {
    @Test
    public void installerCodesResolveToTheirLedState() {
        assertEquals(LedMode.RED.ordinal(), LedMode.resolve(1));
        assertEquals(LedMode.GREEN.ordinal(), LedMode.resolve(2));
        assertEquals(LedMode.OFF.ordinal(), LedMode.resolve(3));
    }

    @Test
    public void anUnknownCodeResolvesToNoState() {
        assertEquals(-1, LedMode.resolve(7));
    }
}
