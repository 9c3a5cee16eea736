/*
 * Turns native push-to-talk protocol events into actions on the owning PTTService. Each visit
 * method reads the event's fields through PttpModuleJNI accessors, passing the event's swigCPtr
 * together with the event, and often wraps the returned pointer in a Java call, message, user or
 * contact object. It then updates the service, plays floor tones, writes call-log rows, shows
 * toasts, sends local broadcasts or posts on the default EventBus. AudioControl and the log
 * database helper are each locked around their use, and service.wakeLock is shared between the
 * talkburst-taken and talkburst-idle handlers.
 */
package com.dornefen.ptt;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import app.attachment.AppLog;
import app.attachment.ResourceHelper;
import app.audio.AudioControl;
import app.audio.ButtonRegistry;
import app.audio.NativeHandle;
import app.audio.PttAudio;
import app.audio.PttPreferences;
import app.audio.PttUtils;
import app.mdm.controller.DeleteOnSuccess;
import app.mdm.controller.SendFailure;
import app.notification.IncomingCallNotifier;
import app.notification.MessageNotifier;

import com.goptt.ptt.R;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Visitor bound to one PTTService; the protocol module calls its visit methods, and
 * handleFloorRevoked and setCallUiName are helpers shared by several of them.
 */
public class ServiceEventVisitor extends PttpEventVisitor {

    private static final String TAG = "EventVisitor";

    /**
     * Owning service; every handler reaches audio, settings, the log database and the UI through
     * it.
     */
    public final PTTService service;
    /**
     * The same object as service, held as a Context for toasts; it is assigned in the constructor.
     */
    public final Context context;

    /**
     * Stores the service twice, once as PTTService and once as Context, so no getter is needed
     * later.
     */
    public ServiceEventVisitor(PTTService service) {
        this.service = service;
        context = service;
    }


    /**
     * Every sent message is passed to updateMessage; only messages of type 2 also show a toast
     * that names the recipient.
     */
    @Override
    public void visitPttpMessageSentEvent(PttpMessageSentEvent event) {
        PttpMessage message = new PttpMessage(PttpModuleJNI.PttpMessageSentEvent_message(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": message-type=" + message.getType());

        if (message.getType() == 2) {
            PttUtils.showToastText(context, service.getString(R.string.PTTActivity_CallbackSentTo) + " " + message.getRecipient().getDisplayName());
        }

        service.updateMessage(message);
    }


    /**
     * Shared tail of the denied and revoked handlers. The tone needs audio not muted, the
     * FloorRevokeSound preference (default true) and the caller's flag. Unlike the taken and idle
     * handlers, it does not check isPlaying.
     */
    public final void handleFloorRevoked(PttpCall call, boolean playSound) {
        AudioControl audio = service.audioControl;
        synchronized (audio) {
            if (!audio.playback.muted) {
                boolean soundEnabled = audio.preferences.prefs.getBoolean("FloorRevokeSound", true);
                if (soundEnabled && playSound) {
                    audio.playSound(PttAudio.FloorEvent.REVOKE);
                }
            }
        }

        // Every button in ButtonRegistry is shown unpressed before the floor view is refreshed, so
        // no button stays pressed after the floor is lost.
        ButtonRegistry.setAllPressedState(false);
        service.updateFloor(call);
    }

    @Override
    public void visitPttpGuaranteedHistoricEvent(PttpGuaranteedHistoricEvent event) {
        if (PttpModuleJNI.PttpGuaranteedHistoricEvent_success(event.swigCPtr, event)) {
            // The event fields are read on the calling thread, as arguments, before the task is
            // submitted, so the background task never touches the native event. The tasks run on
            // the MDM controller's single-thread executor.
            service.mdmController.execute(new DeleteOnSuccess(service.mdmController,
                    PttpModuleJNI.PttpGuaranteedHistoricEvent_type(event.swigCPtr, event),
                    (int) PttpModuleJNI.PttpGuaranteedHistoricEvent_event_uid(event.swigCPtr, event)));
        }else{
            // On failure only the event type is read and handed to SendFailure; the event uid is
            // read only on the success path.
            service.mdmController.execute(new SendFailure(service.mdmController,
                    PttpModuleJNI.PttpGuaranteedHistoricEvent_type(event.swigCPtr, event)));
        }
    }


    /**
     * The floor state is set before handleFloorRevoked, which ends with updateFloor, so that
     * refresh runs after the new state is stored.
     */
    @Override
    public void visitPttpTalkburstDeniedEvent(PttpTalkburstDeniedEvent event) {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpTalkburstDeniedEvent_call(event.swigCPtr, event), true);

        // The value 9 is the floor state used for a denied talkburst; the revoked handler below
        // uses 10 instead.
        service.setFloorState(9, call);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());
        handleFloorRevoked(call, PttpModuleJNI.PttpTalkburstDeniedEvent_allowBeeping(event.swigCPtr, event));
    }

    @Override
    public void visitPttpTalkburstRevokedEvent(PttpTalkburstRevokedEvent event) {
        // Same sequence as the denied handler: wrap the call, set floor state 10, log, then run
        // the shared revoke handling with the event's beep flag.
        PttpCall call = new PttpCall(PttpModuleJNI.PttpTalkburstRevokedEvent_call(event.swigCPtr, event), true);

        service.setFloorState(10, call);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());
        handleFloorRevoked(call, PttpModuleJNI.PttpTalkburstRevokedEvent_allowBeeping(event.swigCPtr, event));
    }


    @Override
    public void visitPttpVoiceRecorderReceivedEvent(PttpVoiceRecorderReceivedEvent event) {

        // A new ServiceHolder is posted on the default EventBus before the service handles the
        // recording.
        EventBus.getDefault().post(new PTTService.ServiceHolder());

        service.onVoiceRecorderReceived(event);

    }

    /**
     * Handles another party taking the floor: it may raise the app, plays the taken tone, records
     * floor state 7, refreshes the floor view and may wake the screen.
     */
    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void visitPttpTalkburstTakenEvent(PttpTalkburstTakenEvent event) {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpTalkburstTakenEvent_call(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());

        // The app is brought forward only if the BringToForeground preference (default true) is
        // set, the activity is not visible and audio mode is not active. All three must hold.
        if (PttPreferences.getInstance(service).prefs.getBoolean("BringToForeground", true)) {
            if (!service.isActivityVisible() && !service.audioControl.modeActive) {
                service.bringToForeground();
            }
        }

        AudioControl audio = service.audioControl;
        // The beep flag is read from the event before the audio lock is taken, so the lock only
        // covers the audio checks and playback.
        boolean playSound = PttpModuleJNI.PttpTalkburstTakenEvent_allowBeeping(event.swigCPtr, event);
        synchronized (audio) {
            // The taken tone is skipped while audio is already playing or muted, and also when
            // either the FloorTakenSound preference (default true) or the event flag is false.
            if (!audio.isPlaying() && !audio.playback.muted) {
                boolean soundEnabled = audio.preferences.prefs.getBoolean("FloorTakenSound", true);
                if (soundEnabled && playSound) {
                    audio.playSound(PttAudio.FloorEvent.TAKEN);
                }
            }
        }

        service.setFloorState(7, call);

        service.updateFloor(call);

        // Wake the screen for up to a minute while the floor is taken
        if(
                (service.getPttp().getSettings().getBool(116) && call.isEmergency()) ||
                (!service.getPttp().getSettings().getBool(97)))
        {
            // The wake lock is created once and then kept on the service, so later taken and idle
            // events reuse the same object.
            if(service.wakeLock == null) {
                PowerManager pMgr = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                service.wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EventVisitor");
            }

            // The timeout is 60 * 1000 = 60000 ms, so the lock lapses by itself after one minute
            // if no idle event releases it. The condition holds for every call when setting 97 is
            // false; when 97 is true it holds only for emergency calls with setting 116 true.
            service.wakeLock.acquire(60*1000);
        }
    }


    /**
     * Audio focus is acquired unconditionally under the audio lock. The granted tone then depends
     * only on the FloorGrantedSound preference (default true) and the event flag, with no mute or
     * isPlaying check.
     */
    @Override
    public void visitPttpTalkburstGrantedEvent(PttpTalkburstGrantedEvent event) {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpTalkburstGrantedEvent_call(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());
        AudioControl audio = service.audioControl;
        boolean playSound = PttpModuleJNI.PttpTalkburstGrantedEvent_allowBeeping(event.swigCPtr, event);
        synchronized (audio) {
            audio.audioFocus.acquire();
            boolean soundEnabled = audio.preferences.prefs.getBoolean("FloorGrantedSound", true);
            if (soundEnabled && playSound) {
                audio.playSound(PttAudio.FloorEvent.GRANTED);
            }
        }

        // Floor state 8 is stored before updateFloor so the refresh sees the granted state.
        service.setFloorState(8, call);

        service.updateFloor(call);
    }


    @Override
    public void visitPttpCallOutgoingEvent(PttpCallOutgoingEvent event) {
        // The call is wrapped only so its id can be logged; the service then rebuilds its call
        // list.
        PttpCall call = new PttpCall(PttpModuleJNI.PttpCallOutgoingEvent_call(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());

        service.updateCallList();
    }

    @Override
    public void visitPttpCallIncomingEvent(PttpCallIncomingEvent event) throws IOException {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpCallIncomingEvent_call(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());

        // The UI name is set before onIncomingCall, so the service already sees the adjusted name.
        setCallUiName(call);

        service.onIncomingCall(call);
    }

    /**
     * Only calls of type 3 are renamed; other types keep their name. An incoming one gets the
     * formatted CallName_One2ManyFromWhom string with the inviting contact's display name, and an
     * outgoing one gets the fixed CallName_One2Many string. The name is written back to the native
     * call through PttCall_setUiName.
     */
    public final void setCallUiName(PttpCall call) {
        if (call.getType() == 3) {
            if (PttpModuleJNI.PttpCall_isIncoming(call.swigCPtr, call)) {
                final String callUiName = String.format(service.getString(R.string.CallName_One2ManyFromWhom),
                        new PttpUser(PttpModuleJNI.PttpCall_getInvitingContact(call.swigCPtr, call), true).getDisplayName());
                PttpModuleJNI.PttpCall_setUiName(call.swigCPtr, call, callUiName);
            } else {
                final String callUiName = service.getString(R.string.CallName_One2Many);
                PttpModuleJNI.PttpCall_setUiName(call.swigCPtr, call, callUiName);
            }
        }
    }


    @Override
    public void visitPttpCallEstablishedEvent(PttpCallEstablishedEvent event) {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpCallEstablishedEvent_call(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());

        // The name is applied again when the call is established, as for incoming calls, before
        // the call list is rebuilt.
        setCallUiName(call);

        service.updateCallList();
    }

    @Override
    public void visitPttpCallEndedEvent(PttpCallEndedEvent event) {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpCallEndedEvent_call(event.swigCPtr, event), true);


        // The incoming-call notifier for this call receives the ENDED action before any logging.
        IncomingCallNotifier notifier = new IncomingCallNotifier(service.getBaseContext(), call);
        notifier.handleAction(IncomingCallNotifier.CallAction.ENDED);


        PttpContact peerContact = call.getPeerContact();
        // Multiplying by 1000L does the arithmetic in long, so a value such as a duration of 42
        // becomes 42000 with no int overflow for large values. The same scaling is applied to the
        // start time.
        final long date = PttpModuleJNI.PttpCall_getStartTime(call.swigCPtr, call) * 1000L;
        final long duration = PttpModuleJNI.PttpCall_getDuration(call.swigCPtr, call) * 1000L;

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId() + " peerUri=" + peerContact.getUri() + " durationMillis=" + duration);

        // Outgoing calls are logged with EVENT 0 and all others with EVENT 1. Apart from that
        // value and the log label, the two branches are the same.
        if (PttpModuleJNI.PttpCall_isOutgoing(call.swigCPtr, call)) {
            SQLiteOpenHelper logDatabase = service.logDatabase;
            String peerUri = peerContact.getUri();
            String peerName = peerContact.getDisplayName();
            int callType = call.getType();
            // The helper object is the lock, so this insert and the trim below never interleave
            // with each other on the log database.
            synchronized (logDatabase) {
                SQLiteDatabase database = null;
                try {
                    AppLog.verbose("LogDatabase", "addSentCall");
                    database = logDatabase.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("EVENT", 0);
                    values.put("DATE", date);
                    values.put("URI", peerUri);
                    values.put("NAME", peerName);
                    values.put("CALL_TYPE", callType);
                    values.put("DURATION", duration);
                    // SQLiteDatabase.insert reports a failed row with -1 instead of throwing.
                    // Other errors are caught below and only logged, so a logging failure never
                    // stops the rest of the handler.
                    database.insert("ptt_log", null, values);
                } catch (Exception ex) {
                    AppLog.log(Log.ERROR, "LogDatabase", "addSentCall:e: ", ex);
                } finally {
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception ignored) {
                            // closing failures are ignored
                        }
                    }
                }
            }
        } else {
            SQLiteOpenHelper logDatabase = service.logDatabase;
            String peerUri = peerContact.getUri();
            String peerName = peerContact.getDisplayName();
            int callType = call.getType();
            synchronized (logDatabase) {
                SQLiteDatabase database = null;
                try {
                    AppLog.verbose("LogDatabase", "addRecvCall");
                    database = logDatabase.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("EVENT", 1);
                    values.put("DATE", date);
                    values.put("URI", peerUri);
                    values.put("NAME", peerName);
                    values.put("CALL_TYPE", callType);
                    values.put("DURATION", duration);
                    database.insert("ptt_log", null, values);
                } catch (Exception ex) {
                    AppLog.log(Log.ERROR, "LogDatabase", "addRecvCall:e: ", ex);
                } finally {
                    if (database != null) {
                        try {
                            database.close();
                        } catch (Exception ignored) {
                            // closing failures are ignored
                        }
                    }
                }
            }
        }

        // Keep the log at most 100 entries long by dropping the oldest one
        SQLiteOpenHelper logDatabase = service.logDatabase;
        // The trim runs in its own locked block after the insert. After the 101st row, the count
        // is 101 > 100, so the rows with the smallest DATE are deleted. If two rows share that
        // oldest DATE, both are removed.
        synchronized (logDatabase) {
            SQLiteDatabase database = null;
            try {
                AppLog.verbose("LogDatabase", "removeLast");
                database = logDatabase.getWritableDatabase();
                if (DatabaseUtils.queryNumEntries(database, "ptt_log") > 100L) {
                    database.delete("ptt_log", "DATE = (SELECT MIN (DATE) FROM ptt_log)", null);
                }
            } catch (Exception ex) {
                AppLog.log(Log.ERROR, "LogDatabase", "removeLast:e: ", ex);
            } finally {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception ignored) {
                        // closing failures are ignored
                    }
                }
            }
        }

        // Only these end reasons are reported to the user
        int reason = PttpModuleJNI.PttpCallEndedEvent_reason(event.swigCPtr, event);
        // The reason codes are read as opaque numbers; any value outside this set ends the call
        // silently.
        boolean showToast =
                   reason == 11
                || reason == 9
                || reason == 2
                || reason == 3
                || reason == 1
                || reason == 10
                || reason == 7;

        if (showToast) {
            ResourceHelper resourceHelper = ResourceHelper.getInstance(service.getResources());
            String message = "";
            // Calls of type 2 take their text from the PttpCallEndedReason_Private array and all
            // others from PttpCallEndedReason. In both cases the reason and the call name are
            // passed to getFormattedString.
            if (call.getType() == 2) {
                message = resourceHelper.getFormattedString(R.array.PttpCallEndedReason_Private, reason, call.getName());
            } else {
                message = resourceHelper.getFormattedString(R.array.PttpCallEndedReason, reason, call.getName());
            }

            PttUtils.showToastText(context, message);
        }


        // The call list and status are refreshed last, after the notifier, the log and the toast.
        service.updateCallList();
        service.refreshStatus();
    }

    @Override
    public void visitPttpAudioPlayEvent(PttpAudioPlayEvent event) {
        AudioControl audio = service.audioControl;
        // The string is read from the event before the lock is taken. It is passed to the
        // NativeAudioPort constructor as a call id.
        String callId = PttpModuleJNI.PttpAudioPlayEvent_audio(event.swigCPtr, event);
        synchronized (audio) {
            audio.audioFocus.acquire();
            // NativeAudioPort is an inner class, so it is bound to this module instance. It is
            // queued under the audio lock after focus is acquired.
            pttp module = audio.pttpHandle;
            pttp.NativeAudioPort playback = module.new NativeAudioPort(callId);
            audio.playback.player.play(playback);
        }
    }


    @Override
    public void visitPttpCallUrgencyChangeEvent(PttpCallUrgencyChangeEvent event) {
        // The call is wrapped twice, once for its id and once for its urgency level. The event
        // itself is then posted on EventBus.getDefault().
        StringBuilder builder = new StringBuilder("Received urgency change event for call:")
                .append(new PttpCall(PttpModuleJNI.PttpCallUrgencyChangeEvent_call(event.swigCPtr, event), true).getId())
                .append(" urgency:");
        PttpCall call = new PttpCall(PttpModuleJNI.PttpCallUrgencyChangeEvent_call(event.swigCPtr, event), true);
        AppLog.verbose(TAG, builder.append(PttpModuleJNI.callUrgencyLevelToString(
                PttpModuleJNI.PttpCall_currentUrgencyLevel(call.swigCPtr, call))).toString());
        // The native-backed event object itself is what subscribers receive; nothing else is done
        // with it here.
        EventBus.getDefault().post(event);
    }


    @Override
    public void visitPttpCallUserStatusEvent(PttpCallUserStatusEvent event) {

        AppLog.debug(TAG, "Got " + event);

        service.updateCallList();
    }

    @Override
    public void visitPttpContactsChangedEvent(PttpContactsChangedEvent event) {

        // The same converted event name serves as the log text and the broadcast action, so
        // receivers must register for that exact string.
        AppLog.debug(TAG, "Got " + PttpModuleJNI.pttp_event_to_str(32));

        final Intent intent = new Intent(PttpModuleJNI.pttp_event_to_str(32));
        service.getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void visitPttpContactsErrorEvent(PttpContactsErrorEvent event) {

        AppLog.debug(TAG, "Got " + PttpModuleJNI.pttp_event_to_str(33));

        final Intent intent = new Intent(PttpModuleJNI.pttp_event_to_str(33));
        // The native result value rides on the broadcast under the CONTACTS_ERROR_RESULT extra
        // key.
        intent.putExtra("com.dornefen.ptt.intent.extra.CONTACTS_ERROR_RESULT",
                PttpModuleJNI.PttpContactsErrorEvent_result(event.swigCPtr, event));
        service.getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void visitPttpSipRegisteringEvent(PttpSipRegisteringEvent event) {
        // Unlike the other three SIP handlers, this one does not call setSipState; it only
        // notifies the service and runs the static state handler.
        int state = PttpModuleJNI.PttpSipRegisteringEvent_state(event.swigCPtr, event);

        AppLog.debug(TAG, "Got " + event + ": state=" + PttpModuleJNI.PttpSipState_toString(state));

        service.onSipRegistering();

        PTTService.handleSipState(service, state);
    }

    @Override
    public void visitPttpSipRegisteredEvent(PttpSipRegisteredEvent event) {
        int state = PttpModuleJNI.PttpSipRegisteredEvent_state(event.swigCPtr, event);

        // The state is stored on the service before the callback and before handleSipState, so
        // both can read the new value.
        service.setSipState(state);

        AppLog.debug(TAG, "Got " + event + ": state=" + PttpModuleJNI.PttpSipState_toString(state));

        service.onSipRegistered();

        PTTService.handleSipState(service, state);
    }

    @Override
    public void visitPttpSipUnregisteredEvent(PttpSipUnregisteredEvent event) {
        // Same order as the registered handler: store the state, log it, pass it to
        // onSipUnregistered, then to handleSipState.
        int state = PttpModuleJNI.PttpSipUnregisteredEvent_state(event.swigCPtr, event);

        service.setSipState(state);

        AppLog.debug(TAG, "Got " + event + ": state=" + PttpModuleJNI.PttpSipState_toString(state));

        service.onSipUnregistered(state);

        PTTService.handleSipState(service, state);
    }

    @Override
    public void visitPttpSipRegistrationFailedEvent(PttpSipRegistrationFailedEvent event) {
        // Same order again; the failed state goes to both the callback and handleSipState.
        int state = PttpModuleJNI.PttpSipRegistrationFailedEvent_state(event.swigCPtr, event);

        service.setSipState(state);

        AppLog.debug(TAG, "Got " + event + ": state=" + PttpModuleJNI.PttpSipState_toString(state));

        service.onSipRegistrationFailed(state);

        PTTService.handleSipState(service, state);
    }

    @Override
    public void visitPttpMessagePendingEvent(PttpMessagePendingEvent event) {
        // Pending messages are passed straight to updateMessage without logging.
        PttpMessage message = new PttpMessage(PttpModuleJNI.PttpMessagePendingEvent_message(event.swigCPtr, event), true);

        service.updateMessage(message);
    }

    @Override
    public void visitPttpMessageReceivedEvent(PttpMessageReceivedEvent event) {
        PttpMessage message = new PttpMessage(PttpModuleJNI.PttpMessageReceivedEvent_message(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": message-type=" + message.getType());
        MessageNotifier notifier = service.messageNotifier;
        // The message accepts the service's MessageNotifier as its visitor; both the notifier's
        // native pointer and the Java object are passed. This happens before the message is stored
        // with updateMessage.
        PttpModuleJNI.PttpMessage_accept(message.swigCPtr, message, PttpMessageVisitor.getCPtr(notifier), notifier);

        service.updateMessage(message);
    }

    @Override
    public void visitPttpMessageErrorEvent(PttpMessageErrorEvent event) {
        PttpMessage message = new PttpMessage(PttpModuleJNI.PttpMessageErrorEvent_message(event.swigCPtr, event), true);
        // The recipient starts as a contact built from the message. It is swapped for the
        // service's group or user contact when the URI is recognised as one, and otherwise used as
        // it is.
        PttpContact peerContact = new PttpContact(PttpModuleJNI.PttpMessage_recipient(message.swigCPtr, message), true);

        String peerUri = peerContact.getUri();
        if (service.isGroupUri(peerUri)) {
            peerContact = service.getGroupContact(peerUri);
        } else if (service.isUserUri(peerUri)) {
            peerContact = service.getUserContact(peerUri);
        }

        String msgError = "";

        msgError += service.getString(R.string.PTTActivity_CouldntSentMessageTo);
        msgError += peerContact.getDisplayName();

        // The toast text is the CouldntSentMessageTo string followed directly by the display name.
        PttUtils.showToastText(context, msgError);

        service.updateMessage(message);
    }

    @Override
    public void visitPttpStatusPublishedEvent(PttpStatusPublishedEvent event) {
        // The published state is only logged; the handler then refreshes the service status.
        AppLog.debug(TAG, "Got " + event + " with state=" + PttpModuleJNI.PttpStatusPublishedEvent_state(event.swigCPtr, event));

        service.refreshStatus();
    }

    @Override
    public void visitPttpStatusLocationRefreshEvent(PttpStatusLocationRefreshEvent event) {
        AppLog.debug(TAG, "Got " + event);

        // Nothing happens unless the location profile has changed. In that case an existing
        // locationProvider is restarted; with none, the Google aggregator is started with the
        // service's listener and settings.
        if (PttpModuleJNI.PttpStatusLocationRefreshEvent_profileChanged(event.swigCPtr, event)) {
            AppLog.info(TAG, "Location profile has changed. Restarting LocationAggregator");
            if(service.locationProvider != null ) service.locationProvider.start();
            else service.startGoogleLocationAggregator(service.getApplicationContext(), service.locationListener, service.locationSettings);
        }
    }

    @Override
    public void visitPttpLocationPublishedEvent(PttpLocationPublishedEvent event) {
        // Published locations are only logged.
        AppLog.debug(TAG, "Got " + event);
    }

    @Override
    public void visitPttpMessageUpdatedEvent(PttpMessageUpdatedEvent event) {
        PttpMessage message = new PttpMessage(PttpModuleJNI.PttpMessageUpdatedEvent_message(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": message-type=" + message.getType());

        // A new MediaMessageVisitor, given this visitor, is run over the updated message before
        // the message is stored.
        MediaMessageVisitor visitor = new MediaMessageVisitor(this);
        PttpModuleJNI.PttpMessage_accept(message.swigCPtr, message, PttpMessageVisitor.getCPtr(visitor), visitor);

        service.updateMessage(message);
    }

    @Override
    public void visitPttpActiveCallEvent(PttpActiveCallEvent event) {
        // The call is wrapped once for this log line and again below for its name.
        AppLog.info(TAG, "New active call: " + new PttpCall(PttpModuleJNI.PttpActiveCallEvent_call(event.swigCPtr, event), true).getName());

        // The call list is rebuilt before setActiveCall, and the status is refreshed last.
        service.updateCallList();

        // Setting 109 decides whether the new active call's name is spoken.
        final boolean talkburstAllowed = service.getPttp().getSettings().getBool(109);

        PttpCall call = new PttpCall(PttpModuleJNI.PttpActiveCallEvent_call(event.swigCPtr, event), true);
        service.setActiveCall(call.getName(), talkburstAllowed);

        service.refreshStatus();
    }


    /**
     * Handles the result of an update check or download. Trace: if status is true and remoteUrl is
     * empty, there is nothing new. If status is true with a URL but no filename, the update is
     * downloaded automatically or a notification is shown. If status is true with a filename, the
     * file is installed. If status is false, an empty URL means the check failed and a non-empty
     * one means the download failed.
     */
    @Override
    public void visitPttpOtaUpdateReceivedEvent(PttpOtaUpdateReceivedEvent event) {
        AppLog.verbose(TAG, "Received OTA update event");

        if (PttpModuleJNI.PttpOtaUpdateReceivedEvent_status(event.swigCPtr, event)) {
            if (PttpModuleJNI.PttpOtaUpdateReceivedEvent_remoteUrl(event.swigCPtr, event).isEmpty()) {
                AppLog.info(TAG, "No new OTA update, or check was postponed");
            } else if (PttpModuleJNI.PttpOtaUpdateReceivedEvent_filename(event.swigCPtr, event).isEmpty()) {
                AppLog.info(TAG, "OTA update available, but not yet downloaded");
                if (service.installer.getSettings().isAutoDownload()) {
                    // The download is started through the native pointer of the session handle;
                    // the result is expected as a later event of this same type.
                    PttpModuleJNI.pttp_ota_download_update(NativeHandle.getCPtr(service.getSession().handle));
                } else {
                    MessageNotifier notifier = service.messageNotifier;
                    // The notification text comes from the application instance's context rather
                    // than the service.
                    Context applicationContext = DornefenPushToTalk.instance.getApplicationContext();
                    String title = applicationContext.getString(R.string.MessagesNotification_Install);
                    // Arguments are text, title, icon, the value 9 and an empty Bundle.
                    notifier.showNotification(
                            applicationContext.getString(R.string.MessagesNotification_Install_Text),
                            title,
                            R.drawable.cellphone_arrow_down,
                            9,
                            new Bundle());
                }
            } else {
                // The filename is read from the event again and handed to the service's installer.
                service.installUpdate(PttpModuleJNI.PttpOtaUpdateReceivedEvent_filename(event.swigCPtr, event));
            }
        } else {
            if (PttpModuleJNI.PttpOtaUpdateReceivedEvent_remoteUrl(event.swigCPtr, event).isEmpty()) {
                AppLog.warn(TAG, "Check for OTA update availability failed");
            } else {
                AppLog.warn(TAG, "Download of OTA update file failed");
            }
        }
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void visitPttpTalkburstIdleEvent(PttpTalkburstIdleEvent event) {
        PttpCall call = new PttpCall(PttpModuleJNI.PttpTalkburstIdleEvent_call(event.swigCPtr, event), true);

        AppLog.debug(TAG, "Got " + event + ": id=" + call.getId());

        AudioControl audio = service.audioControl;
        boolean playSound = PttpModuleJNI.PttpTalkburstIdleEvent_allowBeeping(event.swigCPtr, event);
        synchronized (audio) {
            // The release tone follows the same rules as the taken tone, using the
            // FloorReleaseSound preference (default true).
            if (!audio.isPlaying() && !audio.playback.muted) {
                boolean soundEnabled = audio.preferences.prefs.getBoolean("FloorReleaseSound", true);
                if (soundEnabled && playSound) {
                    audio.playSound(PttAudio.FloorEvent.RELEASE);
                }
            }
        }


        // A call with an empty call id and type 0 gets floor state 6; any other call gets 5. For
        // example, a call of type 0 with a non-empty id gets 5.
        if (call.getCallId().isEmpty() && call.getType() == 0) {
            service.setFloorState(6, call);
        } else {
            service.setFloorState(5, call);
        }

        service.updateFloor(call);

        // Release the screen wake lock taken when the floor was taken
        if((
                (service.getPttp().getSettings().getBool(116) && call.isEmergency()) ||
                (!service.getPttp().getSettings().getBool(97)))
        ) {
            // The condition matches the one in the taken handler, so the lock is released for the
            // same calls it was taken for. The lock is created here too if none exists yet.
            if (service.wakeLock == null) {
                PowerManager pMgr = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                service.wakeLock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EventVisitor");
            }
            // A timed lock may already have lapsed. WakeLock.release throws a RuntimeException
            // when the lock is not held, so the isHeld check and the catch keep that from escaping
            // the handler.
            try {
                if (service.wakeLock.isHeld()) {
                    service.wakeLock.release();
                }
            } catch (RuntimeException ex) {
                // a failed release is ignored
            }
        }
    }

    @Override
    public void visitPttpPocUpdatePresenceEvent(PttpPocUpdatePresenceEvent event) {
        try {

            // Work is done only while the static PTTService.instance is set; any exception is
            // logged as a warning and not rethrown.
            if (PTTService.instance != null) {
                int presenceState = event.getPresence().getState();

                PttpUser user = new PttpUser(PttpModuleJNI.PttpPocUpdatePresenceEvent_user(event.swigCPtr, event), true);
                // A new presence object is built from the event's state and stored on the user
                // wrapped from the event.
                PttpPresencePoc presence = new PttpPresencePoc(PttpModuleJNI.new_PttpPresencePoc__SWIG_1(presenceState), true);
                PttpModuleJNI.PttpUser_setPresence(user.swigCPtr, user, presence.swigCPtr, presence);

                // The UI is told the event name, the user's URI and the state as a string; the
                // fourth argument is empty.
                PTTService.instance.notifyUi(PttpModuleJNI.pttp_event_to_str(19),
                        new PttpUser(PttpModuleJNI.PttpPocUpdatePresenceEvent_user(event.swigCPtr, event), true).getUri(),
                        String.valueOf(event.getPresence().getState()), "");
            }
        } catch (Exception ex) {
            AppLog.log(Log.WARN, TAG, "visitPttpPocUpdatePresenceEvent:e:", ex);
        }
    }

    /**
     * Connection, disconnection and subscription-status events are accepted and ignored.
     */
    @Override
    public void visitPttpPocConnectedEvent(PttpPocConnectedEvent event) {
    }

    @Override
    public void visitPttpPocDisconnectedEvent(PttpPocDisconnectedEvent event) {
    }

    @Override
    public void visitPttpPocPresenceSubscriptionStatusEvent(PttpPocPresenceSubscriptionStatusEvent event) {
    }

    @Override
    public void visitPttpSipUpdateLocationEvent(PttpSipUpdateLocationEvent event) {
        try {

            // Latitude, longitude and radius are copied into a new location object set on the
            // event's user. The three values are then sent to the UI as strings.
            if (PTTService.instance != null) {
                int latitude = event.getLocation().getLatitude();
                int longitude = event.getLocation().getLongitude();
                PttpPresenceLocation currentLocation = event.getLocation();
                int radius = PttpModuleJNI.PttpPresenceLocation_radius_get(currentLocation.swigCPtr, currentLocation);

                PttpUser user = new PttpUser(PttpModuleJNI.PttpSipUpdateLocationEvent_user(event.swigCPtr, event), true);
                PttpPresenceLocation location = new PttpPresenceLocation(PttpModuleJNI.new_PttpPresenceLocation__SWIG_1(latitude, longitude, radius), true);
                PttpModuleJNI.PttpUser_setLocation(user.swigCPtr, user, PttpPresenceLocation.getCPtr(location), location);

                PTTService.instance.notifyUi(PttpModuleJNI.pttp_event_to_str(18),
                        String.valueOf(latitude), String.valueOf(longitude), String.valueOf(radius));
            }
        } catch (Exception ex) {
            AppLog.log(Log.WARN, TAG, "visitPttpSipUpdateLocationEvent:e:", ex);
        }
    }

    @Override
    public void visitPttpRefreshIdleCallEvent(PttpRefreshIdleCallEvent event) {
        AppLog.verbose(TAG, "Got " + event);

        // The refreshed call is wrapped and handed straight to the service.
        service.refreshIdleCall(new PttpCall(PttpModuleJNI.PttpRefreshIdleCallEvent_call(event.swigCPtr, event), true));
    }

    @Override
    public void visitPttpReconnectTimerTickEvent(PttpReconnectTimerTickEvent event) {
        AppLog.debug(TAG, "Got " + event + ": count=" + PttpModuleJNI.PttpReconnectTimerTickEvent_count(event.swigCPtr, event));

        // Progress counts up as the tick count falls: a count of 3 gives 7, a count of 10 gives 0
        // and a count of 0 gives 10.
        int progress = 10 - PttpModuleJNI.PttpReconnectTimerTickEvent_count(event.swigCPtr, event);

        Intent intent = new Intent("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_ON");
        intent.putExtra("com.dornefen.ptt.intent.extra.RECONN_COUNTER_PROGRESS", progress);
        service.getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void visitPttpReconnectTimerDoneEvent(PttpReconnectTimerDoneEvent event) {
        AppLog.debug(TAG, "Got " + event);

        // The countdown-off broadcast carries no extras; it only ends the countdown started by the
        // tick broadcasts.
        Intent intent = new Intent("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_OFF");
        service.getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void visitPttpXdmcSynchronizeEvent(PttpXdmcSynchronizeEvent event) {
        // Synchronisation is left entirely to the service.
        service.onXdmcSynchronize();
    }
}
