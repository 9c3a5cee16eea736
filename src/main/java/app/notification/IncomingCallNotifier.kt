/*
 * Shows one incoming call as a heads-up notification with answer and hang-up buttons, and rings or
 * vibrates according to the ringer mode. showIncomingNotification picks a random notification id
 * and stores it per call id in a map that all instances share. It then posts the notification,
 * stops any earlier alert and starts a new one. Button presses and swipes come back as broadcasts
 * whose action is the CallAction name plus the call id. handleAction maps these to call.answer
 * with 0 or 1 and removes the notification. Alerts stop once no call notification remains. The
 * notification is silent itself; ringing and vibration run separately through the shared audio
 * control and the AlertStopper singleton.
 */
package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Vibrator
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.attachment.AppLog
import app.audio.ResourceConfig
import app.di.component.AppGraph
import com.dornefen.ptt.DornefenPushToTalk
import com.dornefen.ptt.PTTActivity
import com.dornefen.ptt.PttpCall
import com.dornefen.ptt.notifications.IncomingCallReceiver
import com.goptt.ptt.R
import java.io.IOException
import kotlin.random.Random

class IncomingCallNotifier (private val context: Context, private val call: PttpCall) {

    /**
     * The name becomes the prefix of the broadcast action string built in createActionIntent.
     */
    enum class CallAction {
        ACCEPT, REJECT, SWIPE, ENDED, UNKNOWN;

        companion object
    }

    private val channelId = "IncomingCallNotify"
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The channel is created per instance on O and later; high importance is what lets the
     * notification appear heads-up.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId,channelId,NotificationManager.IMPORTANCE_HIGH))
        }
    }

    /**
     * Returns whether the action took effect. ACCEPT and REJECT return false and keep the
     * notification when the call was already answered. The alert check below runs either way.
     */
    fun handleAction(action: CallAction):Boolean{
        Log.i("IncomingCallNotifier",  "handle incoming call action: $action")
        val ret = when (action) {
            CallAction.ACCEPT -> {
                if (answerCall(0)) {
                    cancelNotification()
                    true
                }else false
            }
            CallAction.REJECT -> {
                if (answerCall(1)) {
                    cancelNotification()
                    true
                }else false
            }
            CallAction.SWIPE -> {
                cancelNotification()
                true
            }
            CallAction.ENDED -> {
                cancelNotification()
                true
            }
            else -> {
                Log.i("IncomingCallNotifier",  "unknown action received: $action")
                false
            }
        }
        // Alerts stop only when no call notification remains. For example, with two calls ringing,
        // rejecting one keeps the ring going.
        if(activeNotificationIds.isEmpty()){
            if(AlertStopper.instance == null) AlertStopper.instance = AlertStopper()
            AlertStopper.instance!!.stopAlerts()
        }
        return ret
    }

    /**
     * All actions share request code 0, but their action strings differ, so each button gets its
     * own PendingIntent rather than one overwriting another.
     */
    private fun createActionIntent(action: CallAction) : PendingIntent {
        val intent = Intent(context, IncomingCallReceiver::class.java)
        intent.action = action.name + ":" + call.id
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    private fun answerCall(callPriority: Int): Boolean {
        // The isAnswered guard makes a call answerable once; a second ACCEPT or REJECT does
        // nothing.
        if (!call.isAnswered) {
            call.answer(callPriority)
            return true
        }
        return false
    }

    private fun cancelNotification() {
        // Does nothing if no id is recorded for this call, so cancelling twice is harmless.
        val notificationId = activeNotificationIds[call.id]
        if (notificationId != null) {
            activeNotificationIds.remove(call.id)
            notificationManager.cancel(notificationId)
        }
    }

    private fun allocateNotificationId():Int{
        // The upper bound is exclusive, so ids fall in 12345..54320. A clash with an id in use
        // retries by recursion, and the id is recorded before it is returned.
        val id = Random.nextInt(12345,54321)
        val found = activeNotificationIds.values.contains(id)
        return if(found)allocateNotificationId() else {
            activeNotificationIds[call.id]=id
            id
        }
    }

    @Throws(IOException::class)
    fun showIncomingNotification() {
        // The id is stored before posting so that cancelNotification can find it for any later
        // action.
        val notificationId = allocateNotificationId()
        val incomingCallKey = call.id
        val ringtoneManager = ResourceConfig.getInstance(context.resources)

        // Types 2 and 3 show only the call name; other types also name the inviting contact.
        val caller = if (call.type == 2 || call.type == 3)
            call.name
            else
            context.getString(R.string.incoming_call_caller,call.name, call.invitingContact.name)

        // Type 2 is labelled one-to-one; every other type is one-to-many.
        val callType = if (call.type == 2)
            context.getString(R.string.incoming_call_one_to_one)
        else
            context.getString(R.string.incoming_call_one_to_many)

        val smallContentView = RemoteViews(context.packageName, R.layout.small_custom_incoming_call)
        smallContentView.setTextViewText(R.id.tv_caller, caller)
        smallContentView.setTextViewText(R.id.tv_call_type, callType)

        val bigContentView = RemoteViews(context.packageName, R.layout.custom_incoming_call)
        bigContentView.setTextViewText(R.id.tv_caller, caller)
        bigContentView.setTextViewText(R.id.tv_call_type, callType)
        // The answer and hang-up buttons exist only on the big and heads-up views.
        bigContentView.setOnClickPendingIntent(R.id.b_answer, createActionIntent(CallAction.ACCEPT))
        bigContentView.setOnClickPendingIntent(R.id.b_hang, createActionIntent(CallAction.REJECT))

        val notification =
            NotificationCompat.Builder(context,channelId)
                .apply {
                    setSmallIcon(R.drawable.phone_incoming)
                    setStyle(NotificationCompat.BigTextStyle())
                    setCustomContentView(smallContentView)
                    setCustomBigContentView(bigContentView)
                    setCustomHeadsUpContentView(bigContentView)
                    // A swipe-away broadcasts SWIPE, which removes the id and may stop the alerts.
                    setDeleteIntent(createActionIntent(CallAction.SWIPE))
                    // An empty pattern and null sound keep the notification silent; ringing and
                    // vibration are started below.
                    setVibrate(LongArray(0))
                    setSound(null)
                    val fullScreenIntent = Intent(context, PTTActivity::class.java)
                    val fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                    setFullScreenIntent(fullScreenPendingIntent, true)
                }.build()
        notificationManager.notify(notificationId, notification)

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Normal mode rings and vibrates, vibrate mode only vibrates, and silent or unknown modes
        // do neither.
        val (vibrate, ring) = when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_NORMAL -> true to true
            AudioManager.RINGER_MODE_VIBRATE -> true to false
            AudioManager.RINGER_MODE_SILENT -> false to false
            else -> false to false
        }
        // Stops any earlier call's alert first, so only one ringtone or vibration runs at a time.
        if(AlertStopper.instance == null) AlertStopper.instance = AlertStopper()
        AlertStopper.instance!!.stopAlerts()

        var pattern : LongArray = LongArray(0)
        if (vibrate) {
            // Kept in the static AlertStopper field so that stopAlerts can cancel it later.
            AlertStopper.vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            pattern = longArrayOf(1000, 1000, 1000, 1000)
        }
        if (ring) {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            (DornefenPushToTalk.getAppComponent() as AppGraph).audioControl().run{
                // The player is built under the audio control's lock, so it is fully set up before
                // the start block below reads it.
                synchronized(this) {
                    audioPlayer = MediaPlayer()
                    audioPlayer!!.setDataSource(appContext, uri)

                    // On the voice-call stream the ringtone plays on that stream instead of the ring
                    // stream.
                    val streamType = (if(this.streamType == AudioManager.STREAM_VOICE_CALL) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_RING)
                    // From Lollipop the stream is set through AudioAttributes with a legacy stream
                    // type; older releases use the deprecated setter.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        audioPlayer?.setAudioAttributes(AudioAttributes.Builder()
                                .setLegacyStreamType(streamType)
                                .build()
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        audioPlayer?.setAudioStreamType(streamType)
                    }
                    // Looping keeps the ringtone going until something stops it.
                    audioPlayer?.isLooping = true
                    // prepare is synchronous; it and setDataSource can throw IOException, which
                    // the @Throws declaration passes to the caller.
                    audioPlayer?.prepare()
                }
                synchronized(this) {
                    // Starts only when the audio control reports nothing playing, and the
                    // recorded-audio player is stopped first. A failure is logged and ringing is
                    // skipped.
                    if (!isPlaying()) {
                        try {
                            recordedAudioPlayer.stop()
                            audioPlayer?.start()
                        } catch (e: Exception) {
                            AppLog.log(Log.WARN, "PttAudioControl", "startRinging:e:", e)
                        }
                    }
                }
            }

        }
        if (vibrate) {
            // Repeat index 0 loops the whole pattern: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1
            // s, until it is cancelled.
            AlertStopper.vibrator!!.vibrate(pattern, 0)
        }
    }

    companion object {
        /**
         * Keyed by call id and shared by every instance, so any notifier can see whether other
         * call notifications are still showing.
         */
        private val activeNotificationIds = HashMap<String, Int>()
    }
}
