/*
 * Drives the report form end to end and checks what it mails. With the service unbindable, the
 * activity keeps its licence check pending. WorkManager's start-up and a separately created
 * service give the fragment what it needs to send. The test fills the form, clicks send, then
 * polls until the description empties. The outbox property points mail output at a temporary
 * folder, so exactly one file there holding both typed values shows the report went out.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;

import androidx.startup.InitializationProvider;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The report screen in a PTTActivity whose licence check waits (the service is never bound to it). */
@RunWith(RobolectricTestRunner.class)
public class ReportIssueFragmentTest {
    @Rule
    public TemporaryFolder outbox = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared in an After method so that even a failed assertion leaves no outbox path set for
        // later tests.
        System.clearProperty("report.outbox");
    }

    @Test
    public void theReportIsMailedInTheBackgroundAndTheFormCleared() throws Exception {
        System.setProperty("report.outbox", outbox.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class));
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).create().start().resume().get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        Robolectric.buildService(PTTService.class).create();
        ReportIssueFragment fragment = new ReportIssueFragment();
        activity.addFragment(fragment);
        // Runs what the activity and the added fragment posted to the main looper, so the form's
        // views can be found below.
        shadowOf(Looper.getMainLooper()).idle();

        EditText description = (EditText) fragment.findChildView(R.id.reportIssueDescriptionInput);
        ((EditText) fragment.findChildView(R.id.reportIssueCompanyInput)).setText("Acme");
        description.setText("No audio");
        fragment.findChildView(R.id.reportIssueSendButton).performClick();
        // Polls at most 100 times at 50 ms, about five seconds, because the send finishes off the
        // main thread. Each idle runs whatever it posted back. The loop stops as soon as the
        // description is cleared.
        for (int i = 0; i < 100 && description.length() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File[] mails = outbox.getRoot().listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail.contains("No audio") && mail.contains("Acme"));
        assertEquals(0, description.length());
    }
}
