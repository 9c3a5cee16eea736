/*
 * Checks that a committed nickname survives later edits that end on the value already stored,
 * reading the stored string straight from prefs after each commit.
 */
package app.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PttPreferencesTest {

    @Test
    public void aValueSetBackToTheStoredOneBeforeTheCommitIsKept() {
        PttPreferences preferences = new PttPreferences(RuntimeEnvironment.getApplication());
        preferences.setNickname("Anna");
        preferences.commitPreferences();

        // The value is changed and set back before the commit, so the pending value matches the
        // stored one.
        preferences.setNickname("Bert");
        preferences.setNickname("Anna");
        preferences.commitPreferences();
        assertEquals("Anna", preferences.prefs.getString("nickname", null));

        // A removal is queued on the shared editor and then overridden by setting the same value
        // again before committing.
        preferences.editor.remove("nickname");
        preferences.setNickname("Anna");
        preferences.commitPreferences();
        assertEquals("Anna", preferences.prefs.getString("nickname", null));
    }
}
