/*
 * Handles taps and inline replies from notifications on the IntentService worker thread.
 * "ACTION_INSTALL" clears its notification and starts the native OTA download on the PTT engine.
 * Every other action is ignored until the app's PTT service reports ready. After that, the service
 * reads direct-reply results, using RemoteInput on API 20 and above or unpacking the intent's
 * ClipData on API 16 to 19. With no reply, it dismisses the notification and opens PTTActivity.
 * With a reply, it sends the text as a synchronous local broadcast and posts a "reply sent"
 * notification.
 */
package com.dornefen.ptt.notifications;

import android.app.IntentService;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.audio.NativeHandle;
import app.notification.MessageNotifier;
import app.attachment.AppLog;
import app.attachment.AttachmentFiles;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationService extends IntentService {
    public static final String LOG_TAG = NotificationService.class.getSimpleName();

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Every intent sent here must carry an action, because it is compared with action.equals
        // below.
        String action = intent.getAction();
        // Label that marks ClipData as carrying remote-input results on the pre-API-20 path.
        final String key = "android.remoteinput.results";

        Bundle results = null;
        Intent resultIntent;

        Bundle bundle = intent.getExtras();
        if (action.equals("ACTION_INSTALL")) {
            // This branch gets the service through PTTService.getInstance() and does nothing if it
            // is null, unlike the other actions, which go through DornefenPushToTalk.instance.
            PTTService pttService = PTTService.getInstance();
            if (pttService != null) {
                if (bundle != null) {
                    int id = bundle.getInt("id");
                    // Bundle.getInt returns 0 when "id" is absent, so a bundle without it cancels
                    // notification id 0.
                    notificationManager.cancel(id);
                }
                PttpModuleJNI.pttp_ota_download_update(NativeHandle.getCPtr(pttService.getEngine().handle));
            }
            return;
        }

        PTTService pttService = DornefenPushToTalk.instance.getPttService();
        // All other actions are dropped until the service is connected.
        if (!pttService.isReady())
            return;

        // KITKAT_WATCH is API 20, the first level where RemoteInput.getResultsFromIntent exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            results = RemoteInput.getResultsFromIntent(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A reply is found only if the clip has an intent MIME type and its label equals the
            // key. The results bundle is then read from the first item's intent extras. Below API
            // 16 neither branch runs, results stays null, and the activity is opened.
            ClipData clipData = intent.getClipData();
            ClipDescription description;
            if (clipData == null) {
                resultIntent = null;
            } else if (!(description = clipData.getDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT)) {
                resultIntent = null;
            } else if (!description.getLabel().toString().contentEquals(key)) {
                resultIntent = null;
            } else {
                resultIntent = clipData.getItemAt(0).getIntent();
            }
            if (resultIntent != null) {
                results = resultIntent.getExtras().getParcelable("android.remoteinput.resultsData");
            }
        }

        AppLog.logDebug(LOG_TAG, "onHandleIntent " + intent.getAction());

        // No reply text means a plain tap, so the user is taken into the app instead.
        if (results == null) {
            Intent activityIntent = new Intent(this, PTTActivity.class);

            // "ACTION_CALLBACK" becomes activity action "CALLBACK", and every other action, for
            // example "ACTION_OPEN", becomes "MESSAGES".
            if ("ACTION_CALLBACK".equals(action)) {
                activityIntent.setAction("CALLBACK");
            } else {
                activityIntent.setAction("MESSAGES");
            }
            if (bundle != null) {
                activityIntent.putExtras(bundle);
                int id = bundle.getInt("id");
                notificationManager.cancel(id);
            } else {
                // Without extras there is no id to read, so notification 1000 is cancelled
                // instead.
                notificationManager.cancel(1000);
            }
            // Required because the activity is started from a Service context, which has no task
            // of its own.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
        } else {
            // Null if the results bundle has no "REPLY_TEXT_KEY" entry.
            String message = results.getString("REPLY_TEXT_KEY");
            String conversation = null;
            String sender = "";

            // The reply is broadcast only when the intent has extras. The same bundle, with the
            // text added under "EXTRA_MESSAGE_TEXT", becomes the broadcast's extras.
            if (bundle != null) {
                int id = bundle.getInt("id");
                notificationManager.cancel(id);
                sender = bundle.getString("EXTRA_SENDER_NAME");
                conversation = bundle.getString("EXTRA_GROUP_NAME");
                bundle.putString("EXTRA_MESSAGE_TEXT", message);

                Intent sendIntent = new Intent("com.dornefen.ptt.intent.extra.ACTION_SEND_TEXT_MESSAGE");
                sendIntent.putExtras(bundle);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                // sendBroadcastSync runs every matching receiver on this thread before returning,
                // so the message is handed off before the confirmation is shown.
                broadcastManager.sendBroadcastSync(sendIntent);
            }

            String activityTitle;
            // The group name wins when present. With group "Team", the title is "Team"; with an
            // empty or missing group it falls back to the sender, which stays "" if there were no
            // extras.
            if (conversation == null || conversation.isEmpty())
                activityTitle = sender;
            else
                activityTitle = conversation;

            Context context = getApplicationContext();
            String confirmation = context.getString(R.string.MessagesNotification_ReplySent);
            // The title fills the format placeholder in the ReplySent string resource.
            String toast = String.format(confirmation, activityTitle);

            MessageNotifier notifier = new MessageNotifier();
            // The confirmation is posted as a notification, not an Android Toast, with an empty
            // first argument and 1 passed both to notificationData and on its own.
            notifier.showNotification("", toast, AttachmentFiles.notificationData(1), 1, null);
        }
    }
}
