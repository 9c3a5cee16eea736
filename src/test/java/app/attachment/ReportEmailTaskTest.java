package app.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornefen.util.RunnableWithParameter;

import org.junit.Test;

public class ReportEmailTaskTest {
    @Test
    public void theReportIsMailedAndTheResultHandedToTheCallback() {
        final StringBuilder mailed = new StringBuilder();
        ReportMailClient client = new ReportMailClient() {
            @Override
            public boolean send(String subject, String body) {
                mailed.append(body);
                return true;
            }
        };
        final Object[] result = new Object[1];
        RunnableWithParameter callback = new RunnableWithParameter() {
            @Override
            public void run() {
                result[0] = parameter;
            }
        };

        new ReportEmailTask(client, callback, "reg-1", "Acme X1", "14", "3.2", "Acme", "No audio",
                "example.org", "sip:proxy.example.org", "https://xdms.example.org", "").run();

        assertTrue(mailed.toString().contains("No audio"));
        assertTrue(mailed.toString().contains("Domain: example.org"));
        assertEquals(Boolean.TRUE, result[0]);
    }
}
