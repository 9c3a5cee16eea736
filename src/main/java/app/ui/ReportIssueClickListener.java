/*
 * Send handler for the issue report form. It disables the send button and both inputs, then
 * gathers the registration id, device name, Android version, app version, four settings values and
 * the form text. It starts a ReportEmailTask on a new thread with a UiStateRunnable for this
 * fragment, and shows the loading overlay with a sending message.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachment.LogFile;
import app.attachment.ReportEmailTask;
import app.attachment.ReportMailClient;

import com.dornefen.ptt.PttpSettings;
import com.goptt.ptt.R;

public final class ReportIssueClickListener implements View.OnClickListener {
	public final ReportIssueFragment fragment;

	public ReportIssueClickListener(ReportIssueFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		ReportIssueFragment reportFragment = this.fragment;

        LogFile.logDebug("ReportIssueFragment", "Sending Email Report");
        // findViewById searches the clicked view and its children, and it also matches the clicked
        // view itself when that view is the send button. Disabling it stops repeated taps from
        // starting more tasks.
        Button sendButton = view.findViewById(R.id.reportIssueSendButton);
        sendButton.setEnabled(false);
        // An empty registration id is replaced by the disconnected text, so the report always
        // carries a value.
        String regId = reportFragment.pttService.getRegistrationId().isEmpty() ? reportFragment.getString(R.string.PTTService_Disconnected) : reportFragment.pttService.getRegistrationId();
        String versionName = "";

        try {
            Context context = reportFragment.getAppContext();
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }

        catch (Exception exception) {
            // If the package lookup fails, versionName stays empty and the report is still sent.
            exception.toString();
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String capitalizedWords;

        // The test is case-sensitive. For example, manufacturer "abc" with model "X1" gives "Abc
        // X1" once capitalized, while a model "abc X1" is only capitalized and not prefixed again.
        if (model.startsWith(manufacturer))
            capitalizedWords = reportFragment.capitalizeWords(model);

        else
            capitalizedWords = reportFragment.capitalizeWords(manufacturer) + " " + model;

        String androidVersion = Build.VERSION.RELEASE;
        PttpSettings settings = reportFragment.pttService.getSettings();
        String domain = settings.getString(23);
        String proxy = settings.getString(9);
        String xdmsUrl = settings.getString(11);
        String rcsUrl = settings.getString(30);
        // Both inputs are read and then locked, so the text sent matches what is shown during
        // sending.
        EditText companyNameEditText = (EditText) reportFragment.findChildView(R.id.reportIssueCompanyInput);
        EditText descriptionEditText = (EditText) reportFragment.findChildView(R.id.reportIssueDescriptionInput);
        String companyName = companyNameEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        companyNameEditText.setEnabled(false);
        descriptionEditText.setEnabled(false);

        UiStateRunnable callback = new UiStateRunnable(reportFragment);
        ReportMailClient client = new ReportMailClient();
        ReportEmailTask task = new ReportEmailTask(client, callback, regId, capitalizedWords, androidVersion, versionName, companyName, description, domain, proxy, xdmsUrl, rcsUrl);
        // The task runs on its own thread, so this click returns at once and the UI stays
        // responsive.
        Thread thread = new Thread(task);
        thread.start();

        ((RelativeLayout) reportFragment.findChildView(R.id.reportIssueLoading)).setVisibility(View.VISIBLE);
        TextView sendingReportTextView = (TextView) reportFragment.findChildView(R.id.reportIssueSendingReport);
        sendingReportTextView.setText("Sending Email");
        LogFile.logDebug("ReportIssueFragment", "Email Will be Sent in Different Thread");
    }
}
