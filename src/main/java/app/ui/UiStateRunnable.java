/*
 * Passes the inherited boolean parameter to a ReportResultRunnable on the host activity's UI
 * thread. The result is dropped when the fragment has no activity.
 */
package app.ui;

import android.app.Activity;

import com.dornefen.util.RunnableWithParameter;

public class UiStateRunnable extends RunnableWithParameter {
    
    public final ReportIssueFragment host;

    public UiStateRunnable(ReportIssueFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        boolean value = (Boolean) this.parameter;
        Activity activity = this.host.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ReportResultRunnable(this.host, value));
        }
    }
}
