package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;

import app.attachment.AppLog;

/**
 * Stops the reconnect countdown when the user cancels the countdown dialog
 */
public final class ReconnectCancelListener implements DialogInterface.OnCancelListener {
    public final LoginFragment.ReconnectCountdownHost countdownHost;

    public ReconnectCancelListener(LoginFragment.ReconnectCountdownHost countdownHost) {
        this.countdownHost = countdownHost;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        LoginFragment.ReconnectCountdownHost host = countdownHost;
        AppLog.logInfo("ReconnectProgress", "Reconnection canceled by user");
        // The countdown is zeroed even when no activity is available to receive the cancel
        // broadcast.
        host.setCountdown(0);
        Intent intent = new Intent();
        intent.setAction("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_CANCELED");
        // The cancel is broadcast only when getActivity() returns an activity; otherwise it is just logged
        // and the count reset.
        PTTBaseActivity activity = (PTTActivity) host.loginFragment.getActivity();
        if (activity != null) {
            activity.localBroadcastManager.sendBroadcast(intent);
        }
    }
}
