/*
 * Builds and maintains the ongoing foreground-service notification that shows the PTT service's
 * connection and call state. update maps a state code and the current call to a title, a text, a
 * presence and an LED colour, then passes them to postNotification. refresh reposts the last title
 * and text with a freshly read presence and then posts an SOS button event. checkPermissions posts
 * an offline notice whose title reflects the granted permissions. postNotification picks the icon
 * from the presence, creates the "service" channel once on Android O and later, and calls
 * startForeground with a fixed id so each post replaces the last; it also keeps the title and text
 * in static fields for later refreshes.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.widget.RemoteViews;

import app.attachment.LogFile;
import app.attachment.ResourceHelper;
import app.di.component.AppGraph;
import app.hardware.InstallerBase;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttSosButtonReceiver;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import androidx.core.app.NotificationCompat;

import java.util.List;
import org.greenrobot.eventbus.EventBus;
import kotlin.collections.CollectionsKt;

@SuppressWarnings("deprecation")
public class StatusNotifier {

    /**
     * Disconnected and Offline share one icon in postNotification, and getPresence never returns
     * Connecting or Disconnected.
     */
    public enum Presence {
        Unknown,
        Disconnected,
        Connecting,
        Online,
        Emergency,
        DoNotDisturb,
        Offline
    }

    /**
     * Written at the end of every postNotification so refresh can repeat what was last shown; both
     * are null until the first post.
     */
    public static CharSequence lastTitle;
    public static CharSequence lastText;

    /**
     * Static, so the service channel is registered at most once per process, unless the manager
     * lookup returns null.
     */
    public static boolean channelCreated = false;

    /**
     * Maps the service's numeric presence code to Presence. Code 0 and unknown codes both give
     * Unknown, and only unknown codes log an error; for example, 3 gives Online.
     */
    public static Presence getPresence(PTTService s) {
        Presence p = Presence.Unknown;

        switch (s.getPresenceState()) {
            case 0:
                break;
            case 1:
                p = Presence.Offline;
                break;
            case 2:
                p = Presence.DoNotDisturb;
                break;
            case 3:
                p = Presence.Online;
                break;
            case 4:
                p = Presence.Emergency;
                break;
            default: {
                LogFile.logError("StatusNotifier", "Cannot set status bar icon. Unknown presence state=" + s.getPresenceState());
            }
        }

        return p;
    }

    /**
     * Only the presence is read again; the title and text come from the previous post. The SOS
     * secondary event goes to the default EventBus after the notification is up.
     */
    public static void refresh(PTTService s) {
        postNotification(s, getPresence(s), lastTitle, lastText);
        
        EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonSecondaryEvent());
    }

    /**
     * The LED goes red for every state but 6, and the cases below may switch it off or to green.
     * The switch runs on state - 1 (the 0-based code), while the denied/revoked check further down compares the
     * raw state.
     */
    public static void update(PTTService s, int state, PttpCall call) {
        InstallerBase localInstaller = ((AppGraph) DornefenPushToTalk.getAppComponent()).getInstaller();

        if (state != 6) {
            localInstaller.setLedRed();
        }
        
        Presence presence = getPresence(s);

        String title = "";
        String text = "";

        resolved:
        {
            // Worked mapping: 2 is disconnected, 3 is connecting, 4 means no active calls, 5 and 6
            // show the call name, 7 means listening with the LED off, 8 means talking with the LED
            // green, and 9 and 10 mean denied and revoked.
            switch (state - 1) {
                
                case 1: {
                    title = s.getString(R.string.PTTService_Disconnected);
                    // Overrides the presence read from the service, so the icon shows the
                    // connection state instead.
                    presence = Presence.Offline;
                    break resolved;
                }
                case 2: {
                    title = s.getString(R.string.PTTService_Connecting);
                    presence = Presence.Connecting;
                    break resolved;
                }
                case 3: {
                    title = s.getString(R.string.Calls_NoActiveCalls);
                    break resolved;
                }
                case 4: {
                    if (call != null) {
                        title = call.getName();
                    }
                    break resolved;
                }
                case 5: {
                    if (call != null) {
                        title = call.getName();

                        // The no-participants text appears only for call type 0, and only when the
                        // service asks for it.
                        if ((call.getCallType() == 0)
                                && (s.shouldShowNoParticipants())) {
                            text = s.getString(R.string.Calls_NoParticipants);
                        }
                    }
                    break resolved;
                }
                case 6: {
                    localInstaller.setLedOff();
                    
                    // A call type outside 0 to 4 leaves both title and text empty.
                    if (call != null) {
                        switch (call.getCallType()) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                                title = call.getName();
                                text = String.format(s.getString(R.string.status_notif_listening_to), call.getTalker().getName());
                                break resolved;
                            case 2:
                                title = call.getName();
                                text = s.getString(R.string.status_notif_listening_in_private);
                                break resolved;
                        }
                    }
                    break resolved;
                }
                case 7: {
                    localInstaller.setLedGreen();
        
                    if (call != null) {
                        switch (call.getCallType()) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                                title = call.getName();
                                text = s.getString(R.string.status_notif_talking);
                                break resolved;
                            case 2:
                                title = call.getName();
                                text = s.getString(R.string.status_notif_talking_in_private);
                                break resolved;
                        }
                    }
                    break resolved;
                }
                case 8:
                case 9: {
                    // These states dereference call without a check, so they expect a non-null
                    // call; a type outside 0 to 4 leaves the title empty.
                    switch (call.getCallType()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            title = call.getName();
                            
                            // Translate the reason for the statusbar.
                            String tbErrorFormatString;
                            String reason;
                            
                            ResourceHelper helper = ResourceHelper.getInstance(s.getResources());
                            // The call's state reason indexes the PttpCallStateReason string
                            // array, and the resulting string fills the placeholder of the denied
                            // or revoked format.
                            reason = helper.getString(R.array.PttpCallStateReason, PttpModuleJNI.PttpCall_getStateReason(call.swigCPtr, call));
                            
                            // Raw state 9 (case 8) is denied and raw state 10 (case 9) is revoked.
                            if (state == 9) {
                                tbErrorFormatString = s.getString(R.string.CallState_TbDenied);
                            } else { // revoked
                                tbErrorFormatString = s.getString(R.string.CallState_TbRevoked);
                            }
                            
                            text = String.format(tbErrorFormatString, reason);
                            
                    }
                    
                    break resolved;
                }
                // Any state not listed, including 0, 1 and anything above 10, leaves the switch
                // here with an empty title.
                default: {
                }
            }
            
            // Reached only from default, because every case leaves the block with break resolved.
            text = "";
        }

        postNotification(s, presence, title, text);

        // After posting, the title is logged as a warning and the text as info through the
        // installer.
        localInstaller.logWarning(title);
        localInstaller.logInfo(text);
    }

    /**
     * Builds the ongoing, non-cancelable status entry that opens PTTActivity on tap, attaches it
     * to the service through startForeground, and records what was shown.
     */
    public static void postNotification(PTTService s, Presence p, CharSequence title, CharSequence text) {
        
        Intent notificationIntent = new Intent(s.getApplicationContext(), PTTActivity.class);
        // Request code 0 and an identical intent on every call resolve to the same PendingIntent
        // each time.
        PendingIntent contentIntent = PendingIntent.getActivity(s.getApplicationContext(), 0, notificationIntent, 0);
    
        NotificationCompat.Builder builder = new NotificationCompat.Builder(s.getApplicationContext(), "service");
        
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(text);
        
        builder.setTicker(text);
        
        switch (p) {
            case Disconnected:
                builder.setSmallIcon(R.drawable.notification_status_disconnected);
                break;

            case Connecting:
                builder.setSmallIcon(R.drawable.notification_status_connecting);
                break;

            case Online:
                builder.setSmallIcon(R.drawable.notification_status_online);
                break;

            case DoNotDisturb:
                builder.setSmallIcon(R.drawable.notification_status_do_not_disturb);
                break;

            case Emergency:
                builder.setSmallIcon(R.drawable.notification_status_emergency);
                break;
            case Offline:
                builder.setSmallIcon(R.drawable.notification_status_disconnected);
                break;
            default:
                builder.setSmallIcon(R.drawable.notification_status_unknown);
                break;
        }
        
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        
        // An empty pattern means this notification does not vibrate.
        builder.setVibrate(new long[0]);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
    
        // Null or empty text uses the title-only custom layout. On O and later, non-empty text
        // gets the two-line layout below, while older levels keep the standard title and text.
        if (text == null || text.length() == 0) {
            RemoteViews contentView = new RemoteViews(s.getPackageName(), R.layout.notification);
            contentView.setTextViewText(R.id.notification_title, title);
    
            NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
            builder.setStyle(style);
            builder.setCustomContentView(contentView);
        }
        
        Notification notification;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "service";
    
            Context appContext = s.getApplicationContext();
            
            // Created at default importance; if the manager lookup returns null, the flag stays
            // false and creation is tried on the next post.
            if (!channelCreated) {
                String channelName = appContext.getString(R.string.app_name);
                
                NotificationChannel serviceChannel = new NotificationChannel(channelId, channelName, android.app.NotificationManager.IMPORTANCE_DEFAULT);
                serviceChannel.setDescription(channelName);
                
                NotificationManager manager = appContext.getSystemService(NotificationManager.class);
                
                if (manager != null) {
                    manager.createNotificationChannel(serviceChannel);
    
                    channelCreated = true;
                }
            }
            
            builder.setChannelId(channelId);
            
            if (text != null && text.length() != 0) {
                
                RemoteViews contentViewLarge = new RemoteViews(s.getPackageName(), R.layout.notification_big);
                contentViewLarge.setTextViewText(R.id.notification_title, title);
                contentViewLarge.setTextViewText(R.id.notification_msg, text);
    
                NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
                builder.setStyle(style);
                builder.setCustomContentView(contentViewLarge);
            }

            notification = builder.build();
            
            // Marks it as a foreground-service notification that alerts only once, so frequent
            // state updates stay quiet.
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONLY_ALERT_ONCE;
        }
        else {
            notification = builder.build();
        }
        
        // Android Q declares location as the foreground type, R and later declare microphone plus
        // location, and older levels pass no type. The fixed id makes every call replace the same
        // entry.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            s.startForeground(-6969, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            s.startForeground(-6969, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            s.startForeground(-6969, notification);
        }
        
        // Stored after posting, exactly as passed in, possibly null, so refresh can show them
        // again.
        lastTitle = title;
        lastText = text;
    }

    /**
     * Checks the INTERNET and RECORD_AUDIO grants on M and later, stopping at the first one
     * missing, and then posts an Offline status with empty text. Before M no runtime check runs,
     * so the flag stays true.
     */
    public static void checkPermissions (PTTService context) {
        // Test for basic permissions.
        List<String> permissions = CollectionsKt.listOf(new String[]{"android.permission.INTERNET", "android.permission.RECORD_AUDIO"});

        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    LogFile.logDebug("PermissionsHelper", "hasPermissions: no permissions for " + permission);
                    hasPermissions = false;
                    break;
                }
            }
        }
        
        // Below Q the title is always the disconnected text; from Q on, a missing grant shows the
        // permissions-required text instead.
        String text = context.getString(hasPermissions || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.PTTService_Disconnected : R.string.PTTService_Permissions_Required);
        postNotification(context, Presence.Offline, text, "");
    }

}
