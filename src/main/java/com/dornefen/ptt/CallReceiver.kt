package com.dornefen.ptt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager

import app.attachment.LogFile
import app.attachment.PhoneState
import app.audio.ButtonRegistry
import app.audio.PttButton
import app.audio.PttPreferences

import org.greenrobot.eventbus.EventBus

/**
 * Pauses PTTService for a phone call and resumes it afterwards. Nothing happens while
 * PTTService.instance is null.
 */
class CallReceiver : BroadcastReceiver() {

    val TAG = "CallReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        // Get the current action (intent), and the service if it is running
        val callAction = intent.action
        LogFile.logInfo(TAG, "received call $callAction")
        val ptt = PTTService.instance
        if (ptt != null) {
            // Retrieve telephony service
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            LogFile.logInfo(TAG, "state: " + telephonyManager.callState)
            when (telephonyManager.callState) {
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    // When the service is idle, off-hook leaves callOnHoldRequested untouched, so
                    // a pause recorded while ringing still holds until idle.
                    if (ptt.isInUse) {
                        // Store the current status and pause PTTService
                        PhoneState.callOnHoldRequested = ptt.isInUse
                        postSinglePressMode(context)
                        ptt.pauseForCall()
                    }
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    postSinglePressMode(context)

                    // Stop the transmission of audio during the call and take the channel
                    // after the call is finished.
                    PhoneState.callOnHoldRequested = ptt.isInUse
                    if (PhoneState.callOnHoldRequested) {
                        ptt.pauseForCall()
                    }
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    // Resumes only if a pause was recorded, then clears the flag so that a
                    // repeated idle broadcast does not resume twice.
                    if (PhoneState.callOnHoldRequested) {
                        ptt.resumeAfterCall()
                        PhoneState.callOnHoldRequested = false
                    }
                }
                else -> LogFile.logInfo(TAG, "unknown call state")
            }
        }
    }

    /**
     * Re-reads the single-press preference into the default button before passing the change to
     * EventBus.getDefault().post.
     */
    fun postSinglePressMode(context: Context) {
        val button = ButtonRegistry.getDefaultButton()
        val isSinglePressMode = PttPreferences.getInstance(context).pttSinglePress
        button.singlePressMode = isSinglePressMode
        EventBus.getDefault().post(PttButton.PttButtonChangedEvent(button))
    }
}

/** PTTService is in use while the user holds the floor. */
val PTTService.isInUse: Boolean
    get() = floorHeld

/** Stops the user's transmission for the phone call. */
fun PTTService.pauseForCall() = releaseFloor()

/** Takes the channel again once the phone call is over. */
fun PTTService.resumeAfterCall() = requestFloor()
