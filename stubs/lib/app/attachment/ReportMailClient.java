package app.attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's mail client of issue reports. The real one sends through the outgoing
 * mail server and account of the app's maker, which are not in the sources and cannot be had.
 * This one delivers each report into a local outbox folder (report-outbox in the temp folder, or
 * the folder named by the system property report.outbox), one file a mail. Only the member
 * ReportEmailTask calls.
 */
public class ReportMailClient {
    /**
     * Returns true when the mail with this subject and body was delivered to the outbox.
     */
    public boolean send(String subject, String body) throws IOException {
        File outbox = new File(System.getProperty("report.outbox",
                new File(System.getProperty("java.io.tmpdir"), "report-outbox").getPath()));
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            return false;
        }
        File mail = File.createTempFile("report-", ".eml", outbox);
        try (FileOutputStream out = new FileOutputStream(mail)) {
            out.write(("Subject: " + subject + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }
}
