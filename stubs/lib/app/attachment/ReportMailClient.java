package app.attachment;

/**
 * Stand-in for the app's mail client of issue reports. The real one sends through the outgoing
 * mail server and account of the app's maker, which are not in the sources and cannot be had.
 * Without them no report can be sent, so send reports a failure and the screen shows "Error
 * Sending Email". Only the member ReportEmailTask calls.
 */
public class ReportMailClient {
    /**
     * Returns true when the mail with this subject and body was sent.
     */
    public boolean send(String subject, String body) {
        return false;
    }
}
