package com.dornefen.ptt.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.attachment.AppLog;
import app.notification.IncomingCallNotifier;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;

/**
 * Receives the accept, reject and swipe actions of the incoming-call notification. The action is
 * "&lt;CallAction name&gt;:&lt;call id&gt;", as IncomingCallNotifier builds it; the named action is
 * handed to a notifier for the call with that id.
 */
public class IncomingCallReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = IncomingCallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.logInfo(LOG_TAG, "Received " + action);

        // The call id follows the first ':', so an id may itself hold ':'.
        int separator = action.indexOf(':');
        String name = separator < 0 ? action : action.substring(0, separator);
        String callId = separator < 0 ? "" : action.substring(separator + 1);

        IncomingCallNotifier.CallAction callAction;
        try {
            callAction = IncomingCallNotifier.CallAction.valueOf(name);
        } catch (IllegalArgumentException e) {
            callAction = IncomingCallNotifier.CallAction.UNKNOWN;
        }

        PTTService service = PTTService.instance;
        if (service == null) {
            AppLog.logWarn(LOG_TAG, "No service, dropping " + action);
            return;
        }

        for (PttpCall call : service.getCalls()) {
            if (callId.equals(call.getId())) {
                new IncomingCallNotifier(context, call).handleAction(callAction);
                return;
            }
        }
        AppLog.logWarn(LOG_TAG, "No call with id " + callId);
    }
}
