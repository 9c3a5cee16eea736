package app.attachment;

import android.util.Log;

import com.dornefen.util.RunnableWithParameter;

/**
 * Sends an issue report by e-mail on a background thread, then hands the result (Boolean: sent)
 * to the callback and runs it.
 */
public final class ReportEmailTask implements Runnable {
    public final ReportMailClient client;
    public final RunnableWithParameter callback;
    public final String registrationId;
    public final String device;
    public final String androidVersion;
    public final String appVersion;
    public final String company;
    public final String description;
    public final String domain;
    public final String proxy;
    public final String xdmsUrl;
    public final String rcsUrl;

    public ReportEmailTask(ReportMailClient client, RunnableWithParameter callback, String registrationId, String device,
                           String androidVersion, String appVersion, String company, String description, String domain,
                           String proxy, String xdmsUrl, String rcsUrl) {
        this.client = client;
        this.callback = callback;
        this.registrationId = registrationId;
        this.device = device;
        this.androidVersion = androidVersion;
        this.appVersion = appVersion;
        this.company = company;
        this.description = description;
        this.domain = domain;
        this.proxy = proxy;
        this.xdmsUrl = xdmsUrl;
        this.rcsUrl = rcsUrl;
    }

    @Override
    public void run() {
        String subject = "Issue report: " + company + " (" + registrationId + ")";
        String body = "Registration ID: " + registrationId + "\n"
                + "Device: " + device + "\n"
                + "Android version: " + androidVersion + "\n"
                + "App version: " + appVersion + "\n"
                + "Company: " + company + "\n"
                + "Domain: " + domain + "\n"
                + "Proxy: " + proxy + "\n"
                + "XDMS: " + xdmsUrl + "\n"
                + "RCS: " + rcsUrl + "\n"
                + "\n"
                + description + "\n";
        boolean sent;
        try {
            sent = client.send(subject, body);
        } catch (Exception e) {
            AppLog.log(Log.ERROR, "ReportIssueFragment", "Sending the report failed", e);
            sent = false;
        }
        callback.parameter = sent;
        callback.run();
    }
}
