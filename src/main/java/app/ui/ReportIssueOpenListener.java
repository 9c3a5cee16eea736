/*
 * Opens the issue report screen from the About screen by adding a ReportIssueFragment through the
 * activity that hosts the AboutFragment.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;

public final class ReportIssueOpenListener implements View.OnClickListener {
    public final AboutFragment owner;

    public ReportIssueOpenListener(AboutFragment aboutFragment) {
        this.owner = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        // Each click adds a new ReportIssueFragment. Nothing happens while the fragment is
        // detached.
        AboutFragment aboutFragment = this.owner;
        ReportIssueFragment reportIssueFragment = new ReportIssueFragment();
        // getActivity returns null once the fragment is detached, and any non-null host must be a
        // PTTActivity or the cast throws.
        PTTActivity activity = (PTTActivity) aboutFragment.getActivity();
        if (activity != null) {
            activity.addFragment(reportIssueFragment);
        }
    }
}
