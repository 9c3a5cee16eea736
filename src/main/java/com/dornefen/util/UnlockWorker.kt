/*
 * Waits, on Android 11 and later, until the keyguard is unlocked, then opens PTTActivity if the
 * app is not already in the foreground. While the screen is locked, each run sleeps one second,
 * cancels work tagged "UNLOCK_WORK_TAG" and enqueues a new request of itself under that tag, so
 * WorkManager keeps re-checking.
 */
package com.dornefen.util

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.ScreenSizeHelper
import app.attachment.LogFile
import com.dornefen.ptt.PTTActivity

class UnlockWorker(val context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    override fun doWork(): Result {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (keyguardManager.isKeyguardLocked) {
                LogFile.logDebug("UNLOCK_WORK_TAG", "waiting unlock screen...")
                try {
                    // Throttles the loop so each re-check comes about a second after the last.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
                // Re-schedule this worker until the screen is unlocked
                val workManager = WorkManager.getInstance(context)
                // Drops earlier requests under the tag before the new one is queued.
                workManager.cancelAllWorkByTag("UNLOCK_WORK_TAG")
                val builder = OneTimeWorkRequest.Builder(UnlockWorker::class.java)
                builder.addTag("UNLOCK_WORK_TAG")
                workManager.enqueue(builder.build())
            } else {
                LogFile.logInfo("UNLOCK_WORK_TAG", "set foreground...")
                if (!ScreenSizeHelper.isAppForeground(context)) {
                    val startIntent = Intent(context, PTTActivity::class.java)
                    // Required because the activity is started from a worker context, not an
                    // activity.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(startIntent)
                }
            }
        }
        // Success is returned even while locked, because the next check comes from the new request
        // rather than from a retry.
        return Result.success()
    }
}
