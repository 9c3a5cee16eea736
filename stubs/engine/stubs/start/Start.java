/*
 * The start: does the host's (Android's) part under Robolectric, which is this app's host here.
 * Runs StartSession through JUnitCore and exits. Options as system properties: -Dstart.png=PATH (default
 * target/screen.png).
 */
package stubs.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartSession.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
