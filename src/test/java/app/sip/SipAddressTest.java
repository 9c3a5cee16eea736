/*
 * Checks SipAddress.getPort: an explicit port such as 5070 is read even with parameters after it,
 * and without a port the SIP default 5060 applies.
 */
package app.sip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SipAddressTest {
    @Test
    public void theGivenPortIsRead() {
        assertEquals(5070, new SipAddress("sip:proxy.example.org:5070;transport=tcp").getPort());
    }

    @Test
    public void withoutAPortTheSipDefaultApplies() {
        assertEquals(5060, new SipAddress("sip:proxy.example.org").getPort());
    }
}
