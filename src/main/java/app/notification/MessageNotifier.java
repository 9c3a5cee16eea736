/*
 * Turns incoming PTT messages (callback requests, group adverts, media files and text) into system
 * notifications, then plays a sound or vibration. Each visit method picks a localized text and an
 * icon, packs the sender, remote and group details into a Bundle with buildExtras, and passes them
 * to showNotification. showNotification first works out an action bitmask from the reply setting
 * and the message type. It then builds the notification along one of three paths chosen by
 * platform level and by whether extras exist: channels plus a group summary from Android O, a
 * group summary without channels from N, and one plain notification otherwise. The notification
 * manager and the channelsCreated flag live on the instance and are reused across posts.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import app.attachment.AttachmentFiles;
import app.audio.PttAudio;
import app.di.component.AppGraph;
import app.util.TextHelper;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageVisitor;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpTextMessage;
import com.dornefen.ptt.notifications.NotificationService;
import com.goptt.ptt.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.util.ArrayList;
import java.util.HashSet;

public class MessageNotifier extends PttpMessageVisitor {
    
    /** Notification That canceled by this visitor should have this id */
    private static final int MESSAGE_NOTIFICATION_ID = 1000;
    
    public NotificationManager nmi;
    /**
     * Set true only after both the "message" and "group" channels are registered; if the manager
     * is null, the flag stays false and registration is tried again on the next post.
     */
    public boolean channelsCreated = false;

    public MessageNotifier() {
        super();
        // DornefenPushToTalk.instance must be set before this visitor is built. The manager is
        // fetched once and reused for every post.
        nmi = (NotificationManager) DornefenPushToTalk.instance.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes only the entry posted under MESSAGE_NOTIFICATION_ID; entries that showNotification
     * posts under counter or title-hash ids are left in place.
     */
    public void cancelNotification() {
        nmi.cancel(MESSAGE_NOTIFICATION_ID);
    }
    
    /**
     * Removes every notification this app has posted through the manager.
     */
    public void cancelAll() {
        nmi.cancelAll();
    }

    /**
     * Posts one message notification and then alerts according to the ringer mode. extras may be
     * null, but then the method takes the last branch on any platform level. Whenever extras is
     * non-null, it gains an "id" entry holding the thread id before any intent is built.
     */
    @SuppressWarnings("deprecation")
    public void showNotification(
            String text,
            String titleIn,
            int icon,
            int pttpType,
            Bundle extrasIn)
    {
        Context context = DornefenPushToTalk.instance.getApplicationContext();
        Bundle extras = extrasIn;
        String title = titleIn;
        
        // With a non-empty EXTRA_GROUP_NAME, the title gains the group in brackets: title
        // "Dispatch" and group "North" give "Dispatch (North)". A missing or empty group name
        // keeps the plain title.
        String headerline = title;
        if (extras != null) {
            String groupName = extras.getString("EXTRA_GROUP_NAME");
            if (groupName != null && !groupName.isEmpty()) {
                headerline = String.format("%s (%s)", title, groupName);
            }
        }
        
        title = headerline;
        
        boolean replyEnabled = DornefenPushToTalk.instance.getPttService().isReplyEnabled();
        
        // Action bits: 1 = view, 2 = reply, 4 = call back, 8 = install
        int action = 1;
        
        // With reply enabled, the mask holds view plus reply, 1 | 2 = 3.
        if (replyEnabled) {
            action = 3;
        }
        
        // Type 2 adds the call-back bit: 3 | 4 = 7 with reply enabled, or 1 | 4 = 5 without it.
        if (pttpType == 2) {
            action |= 4;
        }

        // Type 9 replaces every other bit with install alone, so that notification gets no view,
        // reply or call-back buttons.
        if (pttpType == 9) {
            action = 8;
        }
        
        // This path needs a non-null extras as well as Android O, because it writes the id into
        // the Bundle and passes the Bundle to every intent.
        if (extras != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "message";
            
            Context appContext = DornefenPushToTalk.instance.getApplicationContext();
    
            // Both channels use low importance and are created once per instance, and only when
            // the manager is non-null.
            if (!this.channelsCreated) {
                String channelName = DornefenPushToTalk.getStringById(R.string.app_name);
                
                NotificationChannel normalNotificationChannel = new NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_LOW);
                normalNotificationChannel.setDescription(channelName);
                
                NotificationChannel groupChannel = new NotificationChannel("group", channelName, android.app.NotificationManager.IMPORTANCE_LOW);
                groupChannel.setDescription(channelName);

                if (this.nmi != null) {
                    this.nmi.createNotificationChannel(normalNotificationChannel);
                    this.nmi.createNotificationChannel(groupChannel);

                    this.channelsCreated = true;
                }
            }
            
            
            PendingIntent actionIntent;
            
            // referenceId is unique per post; it serves as the request code of every PendingIntent
            // and as the id of the single message, so each message gets its own entry.
            // notificationId is the same for every message with the same mask and title, so that
            // thread's summary is replaced, not duplicated. For example, mask 3 and a title
            // hashing to 42 give 3042. The int arithmetic wraps for large hash values, and a
            // negative hash gives a negative id.
            final int referenceId = NotificationIds.counter.incrementAndGet();
            final int notificationId = action * 1000 + title.hashCode();
            // Derived from the thread id, so messages with the same title and mask fall into one
            // bundle.
            final String groupId = "channel_group_" + notificationId;
            
            // Written before the intents are created, so every intent below carries the thread id.
            extras.putInt("id", notificationId);
            
            Intent i = TextHelper.createIntent(
                    appContext,
                    NotificationService.class,
                    "ACTION_VIEW",
                    extras);
            
            // All PendingIntents in one post share referenceId and FLAG_UPDATE_CURRENT. Android
            // tells PendingIntents apart by request code and by intent action and component, not
            // by extras. So the view, reply, call-back and install intents stay distinct, and a
            // repeat of the same one only refreshes its extras.
            actionIntent = PendingIntent.getService(appContext, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            
            // The summary goes on the "group" channel and the message on the "message" channel;
            // the shared groupId makes the system bundle them together.
            NotificationCompat.Builder groupSummaryNotificationBuilder = new NotificationCompat.Builder(appContext, "group");
            groupSummaryNotificationBuilder.setGroup(groupId);
            groupSummaryNotificationBuilder.setGroupSummary(true);
            groupSummaryNotificationBuilder.setSmallIcon(icon);
            
            NotificationCompat.Builder singleNotificationUIMessageBuilder = new NotificationCompat.Builder(appContext, channelId);
            singleNotificationUIMessageBuilder.setGroup(groupId);
            singleNotificationUIMessageBuilder.setContentTitle(title);
            singleNotificationUIMessageBuilder.setContentText(text);
            singleNotificationUIMessageBuilder.setTicker(text);
            singleNotificationUIMessageBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            singleNotificationUIMessageBuilder.setSmallIcon(icon);
            
            // Install only swaps the tap intent and adds no button. Otherwise the reply, view and
            // call-back buttons are added in that order, each with its own intent.
            if ((action & 8) == 8) {
                i = TextHelper.createIntent(appContext,
                        NotificationService.class,
                        "ACTION_INSTALL",
                        extras);
                
                actionIntent = PendingIntent.getService(appContext, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else {
                if ((action & 2) == 2) {
                    i = TextHelper.createIntent(appContext,
                            NotificationService.class,
                            "ACTION_REPLY",
                            extras);
                    
                    actionIntent = PendingIntent.getService(appContext, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                    // The key under which typed reply text is returned in the intent's
                    // remote-input results; the visible hint comes from the placeholder string.
                    String replyLabel = "REPLY_TEXT_KEY";
                    
                    RemoteInput remoteInputSummary = new RemoteInput.Builder(replyLabel)
                            .setLabel(appContext.getString(R.string.MessagesNotification_ReplyPlaceholder))
                            .build();
                    
                    NotificationCompat.Action.Builder messageLevelActionBuilder = new NotificationCompat.Action.Builder(
                            0,
                            appContext.getString(R.string.MessagesNotification_ReplyButton),
                            actionIntent);
                    
                    messageLevelActionBuilder.addRemoteInput(remoteInputSummary);
                    
                    NotificationCompat.Action messageLevelAction = messageLevelActionBuilder.build();
                    
                    // The same action object is attached to both the summary and the single
                    // message, so either one offers the button.
                    groupSummaryNotificationBuilder.addAction(messageLevelAction);
                    singleNotificationUIMessageBuilder.addAction(messageLevelAction);
                }
    
                if ((action & 1) == 1) {
                    i = TextHelper.createIntent(appContext,
                            NotificationService.class,
                            "ACTION_VIEW",
                            extras);
                    
                    actionIntent = PendingIntent.getService(appContext, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                    NotificationCompat.Action messageLevelAction = new NotificationCompat.Action.Builder(
                            0,
                            appContext.getString(R.string.MessagesNotification_ViewButton),
                            actionIntent)
                            .build();
        
                    groupSummaryNotificationBuilder.addAction(messageLevelAction);
                    singleNotificationUIMessageBuilder.addAction(messageLevelAction);
                }
                
                if ((action & 4) == 4) {
                    i = TextHelper.createIntent(appContext, NotificationService.class,
                            "ACTION_CALLBACK",
                            extras);
        
                    actionIntent = PendingIntent.getService(appContext, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
                    NotificationCompat.Action messageLevelAction = new NotificationCompat.Action.Builder(
                            0,
                            appContext.getString(R.string.MessagesNotification_CallBackButton),
                            actionIntent)
                            .build();
        
                    groupSummaryNotificationBuilder.addAction(messageLevelAction);
                    singleNotificationUIMessageBuilder.addAction(messageLevelAction);
                }
            }
    
            // Tapping fires whichever intent was built last. That is install for type 9, call-back
            // when bit 4 is set, and view otherwise; with mask 7, for example, a tap triggers
            // call-back rather than view.
            singleNotificationUIMessageBuilder.setContentIntent(actionIntent);
            groupSummaryNotificationBuilder.setContentIntent(actionIntent);
    
            Notification notificationUIMessage = singleNotificationUIMessageBuilder.build();
            // Updates to an already shown entry won't sound again; the ringtone or vibration below
            // still runs on every call.
            notificationUIMessage.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            Notification notificationGroup = groupSummaryNotificationBuilder.build();
    
            // The message is posted under the unique referenceId and the summary under the thread
            // id, so new messages in one thread add entries while the summary is replaced.
            this.nmi.notify(referenceId, notificationUIMessage);
            this.nmi.notify(notificationId, notificationGroup);
        }
        else if (extras != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PendingIntent actionIntent;
            
            final int referenceId = NotificationIds.counter.incrementAndGet();
            // Same thread-id formula as the O branch, so grouping and the stored "id" match across
            // platform levels.
            final int idPerMessageThread = action * 1000 + title.hashCode();
            final String groupId = "channel_group_" + idPerMessageThread;
            
            extras.putInt("id", idPerMessageThread);
            
            Intent i = TextHelper.createIntent(context,
                    NotificationService.class,
                    "ACTION_VIEW", extras);
            
            actionIntent = PendingIntent.getService(context, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            
            NotificationCompat.Builder singleNotificationUIMessageBuilder = new NotificationCompat.Builder(context, "message");
            singleNotificationUIMessageBuilder.setGroup(groupId);
            singleNotificationUIMessageBuilder.setContentText(text);
            singleNotificationUIMessageBuilder.setContentTitle(title);
            singleNotificationUIMessageBuilder.setSmallIcon(icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                singleNotificationUIMessageBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            
            NotificationCompat.Builder groupSummaryNotificationBuilder = new NotificationCompat.Builder(context, "message");
            groupSummaryNotificationBuilder.setGroup(groupId);
            groupSummaryNotificationBuilder.setSmallIcon(icon);
            groupSummaryNotificationBuilder.setGroupSummary(true);
            
            // The summary is built before any action is added, so it carries none
            Notification notificationGroup = groupSummaryNotificationBuilder.build();
            
            if ((action & 8) == 8) {
                i = TextHelper.createIntent(context, NotificationService.class,
                        "ACTION_INSTALL",
                        extras);
                actionIntent = PendingIntent.getService(context, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else {
                // Unlike the O branch, buttons are added only to the single message, since the
                // summary was already built.
                if ((action & 2) == 2) {
                    i = TextHelper.createIntent(context, NotificationService.class,
                            "ACTION_REPLY",
                            extras);
                    actionIntent = PendingIntent.getService(context, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    
                    String replyLabel = "REPLY_TEXT_KEY";
                    
                    RemoteInput remoteInputSummary = new RemoteInput.Builder(replyLabel)
                            .setLabel(context.getString(R.string.MessagesNotification_ReplyPlaceholder))
                            .build();
                    
                    NotificationCompat.Action.Builder messageLevelActionBuilder = new NotificationCompat.Action.Builder(
                            0,
                            context.getString(R.string.MessagesNotification_ReplyButton),
                            actionIntent);
                    
                    messageLevelActionBuilder.addRemoteInput(remoteInputSummary);
                    
                    NotificationCompat.Action messageLevelAction = messageLevelActionBuilder.build();
                    
                    singleNotificationUIMessageBuilder.addAction(messageLevelAction);
                }
    
                if ((action & 1) == 1) {
                    i = TextHelper.createIntent(context, NotificationService.class,
                            "ACTION_VIEW",
                            extras);
                    actionIntent = PendingIntent.getService(context, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    
                    NotificationCompat.Action messageLevelAction = new NotificationCompat.Action.Builder(
                            0,
                            context.getString(R.string.MessagesNotification_ViewButton),
                            actionIntent)
                            .build();
        
                    singleNotificationUIMessageBuilder.addAction(messageLevelAction);
                }
    
                if ((action & 4) == 4) {
                    i = TextHelper.createIntent(context, NotificationService.class,
                            "ACTION_CALLBACK",
                            extras);
                    actionIntent = PendingIntent.getService(context, referenceId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
                    NotificationCompat.Action messageLevelAction = new NotificationCompat.Action.Builder(
                            0,
                            context.getString(R.string.MessagesNotification_CallBackButton),
                            actionIntent)
                            .build();
        
                    singleNotificationUIMessageBuilder.addAction(messageLevelAction);
                }
            }
            
            // Only the message gets a tap intent here, chosen as in the O branch; the summary has
            // none.
            singleNotificationUIMessageBuilder.setContentIntent(actionIntent);
            
            Notification notificationUIMessage = singleNotificationUIMessageBuilder.build();
            notificationUIMessage.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
    
            // Posted in the same order and under the same ids as the O branch.
            this.nmi.notify(referenceId, notificationUIMessage);
            this.nmi.notify(idPerMessageThread, notificationGroup);
        }
        else { // Set up a notification the old way
            // Below N, or whenever extras is null, one ungrouped notification is posted under the
            // thread id, so a newer message with the same title and mask replaces the older one.
            // This branch never adds a reply button, even when bit 2 is set.
            Context final_context = context;
            int idPerMessageThread = action * 1000 + title.hashCode();
            PendingIntent intent;
            
            if (extras != null) {
                extras.putInt("id", idPerMessageThread);
            }
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(final_context, "message");
            builder.setContentText(text);
            builder.setContentTitle(title);
            builder.setSmallIcon(icon);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            
            // The intents are built directly here rather than through TextHelper, and extras are
            // attached only when present.
            Intent i = new Intent(final_context, NotificationService.class);
            i.setAction("ACTION_VIEW");
            
            if (extras != null) {
                i.putExtras(extras);
            }
            
            // The request code is the thread id, so a later post of the same thread and action
            // updates the extras of the existing pending intent.
            intent = PendingIntent.getService(final_context, idPerMessageThread, i, PendingIntent.FLAG_UPDATE_CURRENT);
            
            if ((action & 8) == 8) {
                i = new Intent(final_context, NotificationService.class);
                i.setAction("ACTION_INSTALL");
                if (extras != null) {
                    i.putExtras(extras);
                }
                intent = PendingIntent.getService(final_context, idPerMessageThread, i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else {
                if ((action & 1) == 1) {
                    i = new Intent(final_context, NotificationService.class);
                    i.setAction("ACTION_VIEW");
                    if (extras != null) {
                        i.putExtras(extras);
                    }
                    intent = PendingIntent.getService(final_context, idPerMessageThread, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action viewAction = new NotificationCompat.Action.Builder(0, final_context.getString(R.string.MessagesNotification_ViewButton), intent).build();
                    // Each button keeps its own PendingIntent, while the intent variable moves on,
                    // so the last one built becomes the tap intent below.
                    builder.addAction(viewAction);
                }

                if ((action & 4) == 4) {
                    i = new Intent(final_context, NotificationService.class);
                    i.setAction("ACTION_CALLBACK");
                    if (extras != null) {
                        i.putExtras(extras);
                    }
                    intent = PendingIntent.getService(final_context, idPerMessageThread, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action callbackAction = new NotificationCompat.Action.Builder(0,
                            final_context.getString(R.string.MessagesNotification_CallBackButton), intent)
                            .build();
                    builder.addAction(callbackAction);
                }
            }
            
            builder.setContentIntent(intent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            
            nmi.notify(idPerMessageThread, notification);
        }
        
        // Runs after every branch, so each post alerts. Silent mode does nothing, and any ringer
        // mode not listed also does nothing.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: {
                //silent mode. No notification
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 500 ms through the single-shot call.
                v.vibrate(500);
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                // Plays the default notification sound on the voice-call stream when the PTT audio
                // is routed there; any other stored stream type is replaced by the ring stream.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                
                PttAudio audio = ((AppGraph) DornefenPushToTalk.getAppComponent()).getPttAudio();
                
                int streamType = audio.streamType;
                
                if (streamType != AudioManager.STREAM_VOICE_CALL) {
                    streamType = AudioManager.STREAM_RING;
                }
                
                // From Lollipop the stream is set as a legacy stream type inside audio attributes;
                // older releases set it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    r.setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(streamType)
                            .build());
                } else {
                    r.setStreamType(streamType);
                }
                
                r.play();
                break;
            }
        }
    }

    /**
     * Takes the name before the message and forwards them as title and text, matching
     * showNotification's text-first order.
     */
    public final void showNotificationSwapped(String name, String message, int iconResource, int pttpMessageType, Bundle extras) {
        this.showNotification(message, name, iconResource, pttpMessageType, extras);
    }
    
    /**
     * Copies sender name and uri, remote uri, and group uri and name into a new Bundle;
     * showNotification later reads EXTRA_GROUP_NAME back for the header line. getSender, getRemote
     * and getGroup are dereferenced without checks, so each must return an object.
     */
    public Bundle buildExtras(PttpMessage message) {
        Bundle extras = new Bundle();
        
        extras.putString("EXTRA_SENDER_NAME", message.getSender().getName());
        extras.putString("EXTRA_SENDER_URI", message.getSender().getUri());
        extras.putString("EXTRA_REMOTE_URI", message.getRemote().getUri());
        extras.putString("EXTRA_GROUP_URI", message.getGroup().getUri());
        extras.putString("EXTRA_GROUP_NAME", message.getGroup().getName());
        
        return extras;
    }
    
    @Override
    public void visitPttpCallbackRequest(PttpCallbackRequest request) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();
        
        String name = request.getSender().getName();
        
        String message = context.getString(R.string.PTTService_UserCallbackReceived);
        this.showNotificationSwapped(name, message, AttachmentFiles.getIconForType(request.getType()), request.getType(), buildExtras(request));
    }

    @Override
    public void visitPttpGroupAdvert(PttpGroupAdvert groupAdvert) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();
        
        String name = groupAdvert.getAdvertisedGroup().getName();
        
        String message = context.getString(R.string.PTTService_GroupAdvertisementReceived);
        
        this.showNotificationSwapped(name, message, AttachmentFiles.getIconForType(groupAdvert.getType()), groupAdvert.getType(), buildExtras(groupAdvert));
    }

    @Override
    public void visitPttpMediaMessage(PttpMediaMessage mediaMessage) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();

        if(mediaMessage.getMimeType().startsWith("image/")) {
            String name = mediaMessage.getSender().getName();
            String message = context.getString(R.string.PTTService_ImageReceived);
            this.showNotificationSwapped(name, message, AttachmentFiles.getIconForType(mediaMessage.getType()), mediaMessage.getType(), buildExtras(mediaMessage));
        }
        else if(mediaMessage.getMimeType().startsWith("video/")) {
            String name = mediaMessage.getSender().getName();
            String message = context.getString(R.string.PTTService_VideoReceived);
            this.showNotificationSwapped(name, message, AttachmentFiles.getIconForType(mediaMessage.getType()), mediaMessage.getType(), buildExtras(mediaMessage));
        }
        else {
            String name = mediaMessage.getSender().getName();
            String message = context.getString(R.string.PTTService_FileReceived);
            this.showNotificationSwapped(name, message, AttachmentFiles.getIconForType(mediaMessage.getType()), mediaMessage.getType(), buildExtras(mediaMessage));
        }
    }

    @Override
    public void visitPttpTextMessage(PttpTextMessage text) {
        String message = PttpModuleJNI.PttpTextMessage_text(text.swigCPtr, text);
        String name = text.getSender().getName();
        
        this.showNotification(message, name, AttachmentFiles.getIconForType(text.getType()), text.getType(), buildExtras(text));
    }

}
