/*
 * Calls DomainFilter.filter as an InputFilter: it returns a replacement with the disallowed
 * characters removed, or null, meaning keep the typed text, when every character is allowed.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DomainFilterTest {
    @Test
    public void charactersNotAllowedInADomainAreDropped() {
        assertEquals("mydomain.com", new DomainFilter().filter("my domain!.com", 0, 14, null, 0, 0).toString());
    }

    @Test
    public void aValidDomainIsKeptAsTyped() {
        assertNull(new DomainFilter().filter("ptt-1.example.org", 0, 17, null, 0, 0));
    }
}
