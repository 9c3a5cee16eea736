/*
 * Reloads the stored MDM flags on each broadcast it receives. When auto start is enabled and the
 * device is not in DMR mode, it either starts PTTService or, on Android 11 and newer, enqueues an
 * UnlockWorker request instead. On Android 8 to 10 the service is started as a foreground service,
 * and on older releases as a plain one. In every case the same context and intent are finally
 * passed on to MDMReceiver.
 */
package com.dornefen.ptt

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import app.attachment.LogFile
import app.audio.PttPreferences
import app.mdm.controller.MdmConfigKt as MdmController

import com.dornefen.ptt.mdm.MDMReceiver
import com.dornefen.util.UnlockWorker

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import rich.dmr.DmrManager

open class PTTAutoStartReceiver : BroadcastReceiver() {

    @SuppressLint("WrongConstant")
    override fun onReceive(context: Context, intent: Intent) {
        // Each flag falls back to its current in-memory value when its key is absent from the
        // MdmConfig preferences, so a missing key leaves that flag unchanged.
        val preferences = context.getSharedPreferences("MdmConfig", Context.MODE_PRIVATE)
        MdmController.locationOfflineEnabled =
            preferences.getBoolean("locationOfflineEnabled", MdmController.locationOfflineEnabled)
        MdmController.locationEnabled = preferences.getBoolean("locationEnabled", MdmController.locationEnabled)
        MdmController.powerEnabled = preferences.getBoolean("powerEnabled", MdmController.powerEnabled)
        MdmController.connectivityEnabled =
            preferences.getBoolean("connectivityEnabled", MdmController.connectivityEnabled)
        MdmController.batteryEnabled = preferences.getInt("batteryEnabled", MdmController.batteryEnabled)

        // AUTOSTART defaults to true, so the start runs unless the preference has been stored as
        // false.
        val autostart = PttPreferences.getInstance(context).prefs.getBoolean("AUTOSTART", true)
        LogFile.logInfo(TAG, "Received BOOT COMPLETED, check auto start: $autostart")
        if (autostart) {
            var isDmr = false
            // Any failure here is swallowed and leaves isDmr false, so the device is treated as
            // non-DMR. This includes a missing dmrservice or one that is not a DmrManager.
            try {
                val manager = context.getSystemService("dmrservice") as DmrManager
                val mode = manager.mode
                if (mode == TeloDmrBroadcast.DMR_MODE) {
                    isDmr = true
                }
            } catch (e: Exception) {
            }

            if (!isDmr) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    //android 11 and newer
                    val workManager = WorkManager.getInstance(context)
                    // The same "UNLOCK_WORK_TAG" is passed to cancelAllWorkByTag and then attached to the new
                    // UnlockWorker request.
                    workManager.cancelAllWorkByTag("UNLOCK_WORK_TAG")
                    // Cancelling by tag before enqueueing means a repeated broadcast replaces an
                    // earlier pending UnlockWorker request rather than adding a second one beside
                    // it.
                    val requestBuilder = OneTimeWorkRequest.Builder(UnlockWorker::class.java)
                    requestBuilder.addTag("UNLOCK_WORK_TAG")
                    workManager.enqueue(requestBuilder.build())
                } else {
                    //android 10 and older
                    val pttService = Intent(context, PTTService::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(pttService)
                    } else {
                        context.startService(pttService)
                    }
                }
            }
        }

        // This runs even when auto start is off or DMR mode is active.
        val mdm = MDMReceiver()
        mdm.onReceive(context, intent)
    }

    companion object {
        private const val TAG = "PTTAutoStartReceiver"
    }
}
