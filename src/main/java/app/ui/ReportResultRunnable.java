/*
 * Updates the report form after a send attempt. It empties both inputs, hides the loading overlay
 * and shows a success or error message depending on sent. It touches views, so it must run on the
 * main thread. Each view is null-checked, so a view that findChildView does not return is skipped.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.goptt.ptt.R;

public final class ReportResultRunnable implements Runnable {
	public final ReportIssueFragment fragment;
	public final boolean sent;

	public ReportResultRunnable(ReportIssueFragment fragment, boolean sent) {
		super();
		this.fragment = fragment;
		this.sent = sent;
	}

	@Override
	public final void run() {
        ReportIssueFragment reportFragment = this.fragment;
        boolean success = this.sent;
        EditText companyNameEditText = (EditText) reportFragment.findChildView(R.id.reportIssueCompanyInput);
        EditText descriptionEditText = (EditText) reportFragment.findChildView(R.id.reportIssueDescriptionInput);

        if (companyNameEditText != null) {
            companyNameEditText.setText("");
        }

        if (descriptionEditText != null) {
            descriptionEditText.setText("");
        }

        RelativeLayout relativeLayout = (RelativeLayout) reportFragment.findChildView(R.id.reportIssueLoading);

        if (relativeLayout != null) {
            // INVISIBLE: the overlay is hidden but keeps its space in the layout.
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        TextView sendingTextView = (TextView) reportFragment.findChildView(R.id.reportIssueSendingReport);

        if (sendingTextView != null) {
            // true shows "Email Sent!" and false shows "Error Sending Email".
            sendingTextView.setText(success ? "Email Sent!" : "Error Sending Email");
        }
    }
}
