/*
 * Reacts to a broadcast by reading the current mode from the "dmrservice" system service and
 * switching the app to match. In mode 0 it closes the open PTTBaseActivity and stops PTTService.
 * In mode 1 it starts PTTService if it is not already running. Any failure, including a missing or
 * different service, is caught and logged.
 */
package com.dornefen.ptt

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.attachment.LogFile
import rich.dmr.DmrManager

class TeloDmrBroadcast: BroadcastReceiver() {
    companion object {
        const val DMR_MODE = 0
    }

    // region BroadcastReceiver

    @SuppressLint("WrongConstant")
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val service = context?.getSystemService("dmrservice")
            // When the service is absent or not a DmrManager, the throw below sends control to the
            // catch, which logs the failure.
            if (service is DmrManager) {
                intent?.let {
                    val mode = service.mode
                    LogFile.logInfo("TeloBroadcast", "action: ${intent.action}, mode: $mode")
                    if (mode == DMR_MODE) {
                        LogFile.logInfo("TeloBroadcast", "DMR mode")
                        PTTBaseActivity.activity?.apply {
                            // From API 16 finishAffinity also closes the activities below this one
                            // in the same task; older versions can only finish this one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                finishAffinity()
                            } else {
                                finish()
                            }
                        }
                        stopPocService(context)
                    } else if (mode == 1) {
                        LogFile.logInfo("TeloBroadcast", "POC mode")
                        startPocService(context)
                    } else
                        LogFile.logInfo("TeloBroadcast", "unknown mode")
                }
            } else
                throw NullPointerException()
        } catch (e: Exception) {
            LogFile.logError("TeloBroadcast", "receive change dmr mode failed")
        }
    }

    /**
     * Stops the service directly when its instance reports running, then also asks the context to
     * stop it; any exception is logged as a warning rather than passed on.
     */
    private fun stopPocService(context: Context?) =
        try {
            val service = PTTService.getInstance()
            LogFile.logDebug("TeloBroadcast", "Activity is finishing")
            service?.apply {
                if (isRunning()) {
                    cleanup()
                    stopForeground(true)
                    stopSelf()
                }
            }
            context?.stopService(Intent(context, PTTService::class.java))
        } catch (e: Exception) {
            LogFile.logWarn("TeloBroadcast", "onFinish error: $e")
        }

    private fun startPocService(context: Context?) {
        val intent = Intent(context, PTTService::class.java)
        // Searches all running services for PTTService by class name, so a second start is not
        // issued while it runs.
        val pocServiceRunning =
            (context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getRunningServices(Integer.MAX_VALUE)
                .any { it.service.className == PTTService::class.java.name }
        if (!pocServiceRunning)
            // From API 26 the start goes through startForegroundService, which expects the service
            // to move itself to the foreground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context?.startForegroundService(intent)
            else
                context?.startService(intent)
    }

    // endregion
}
