/*
 * Records device events in the MDM database: battery level, boot and shutdown, GPS on or off, and
 * network changes. onReceive makes sure the MdmController exists, then passes an IntentTask to the
 * controller's execute. IntentTask filters the intent against the MdmSettings switches and the
 * last values kept in the controller's preferences, then queues a small task that writes one row
 * per event. Every writing task calls MdmController.signal() after its insert. The last battery
 * level and GPS state are kept in preferences so repeats are dropped, and a watchlog row links
 * each shutdown to the next boot.
 */
package com.dornefen.ptt.mdm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.telephony.TelephonyManager
import androidx.work.WorkManager
import app.attachment.LogFile
import app.mdm.controller.MdmController
import app.mdm.controller.MdmConfigKt as MdmSettings
import app.sensor.entity.Battery
import app.sensor.entity.Connectivity
import app.sensor.entity.Gps
import app.sensor.entity.Power
import app.sensor.entity.WatchLog
import java.util.concurrent.TimeUnit

class MDMReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // At boot no service has made the controller yet.
        context?.let { MdmController.Companion(null).getInstance(it.applicationContext) }
        // The getInstance call above must come first, because the controller property only reads
        // MdmController.instance and does not create it.
        controller.execute(IntentTask(this, intent, context))
    }

    /**
     * Decides, per action, whether an event is worth recording; nothing happens when the intent or
     * the context is null.
     */
    internal class IntentTask(
        private val receiver: MDMReceiver,
        private val intent: Intent?,
        private val context: Context?
    ) : Runnable {

        override fun run() {
            intent?.apply {
                context?.apply {
                    LogFile.logInfo(receiver.TAG, "action: $action")
                    when (action) {
                        Intent.ACTION_BATTERY_CHANGED -> {
                            if (MdmSettings.batteryEnabled > 0) {
                                val level = getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                                // The last recorded level is kept in preferences under "battery"
                                // (0 when unset), so a repeat of the same level is not recorded
                                // again.
                                if ((receiver.prefs?.getInt("battery", 0) ?: 0) != level) {
                                    // Passing a null receiver returns the current sticky battery
                                    // broadcast, from which the charging status is read.
                                    val status = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!
                                        .getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                                    // while the battery reports full, only a level of 100 is recorded
                                    if ((status != BatteryManager.BATTERY_STATUS_FULL) || (level == 100)) {
                                        // The battery setting works as a step size: with 5, level
                                        // 45 is recorded and 47 is discarded. The check above
                                        // keeps this line from running when the setting is 0.
                                        if (level % MdmSettings.batteryEnabled == 0) {
                                            receiver.controller.execute(BatteryTask(level, this@IntentTask))
                                        } else
                                            LogFile.logInfo(receiver.TAG, "Discarding battery event with level $level and frequency ${MdmSettings.batteryEnabled}")
                                    }
                                }
                            } else
                                LogFile.logDebug(receiver.TAG, "battery event disabled")
                        }
                        Intent.ACTION_BOOT_COMPLETED -> {
                            if (MdmSettings.powerEnabled)
                                receiver.controller.execute(WatchlogTask(WatchlogTask.ACTION_ADD, this@IntentTask))
                            else
                                LogFile.logDebug(receiver.TAG, "power event disabled")
                        }
                        Intent.ACTION_SHUTDOWN -> {
                            if (MdmSettings.powerEnabled) {
                                val workManager = WorkManager.getInstance(this)
                                try {
                                    // Pending work tagged "MDMWatchlogTAG" is cancelled and waited
                                    // on for up to one second. If that wait times out or fails,
                                    // the catch logs it and no shutdown row is written.
                                    val cancelAll = workManager.cancelAllWorkByTag("MDMWatchlogTAG")
                                    cancelAll.result.get(1000, TimeUnit.MILLISECONDS)
                                    receiver.controller.execute(WatchlogTask(WatchlogTask.ACTION_REMOVE, this@IntentTask))
                                } catch (e: Exception) {
                                    LogFile.logError(receiver.TAG, "watchlog could not be stopped correctly")
                                }
                            } else
                                LogFile.logDebug(receiver.TAG, "power event disabled")
                        }
                        LocationManager.PROVIDERS_CHANGED_ACTION -> {
                            if (MdmSettings.locationEnabled) {
                                var skip = false
                                // An extra that names a provider other than GPS means the change
                                // is not about GPS; a missing extra is treated as a possible GPS
                                // change.
                                extras?.apply {
                                    val provider = get(LocationManager.EXTRA_PROVIDER_NAME)
                                    if ((provider != null) && (provider != LocationManager.GPS_PROVIDER))
                                        skip = true
                                }
                                if (!skip) {
                                    val gpsEnabled = (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    LogFile.logDebug(receiver.TAG, "GPS provider enabled: $gpsEnabled")
                                    var discard = false
                                    // Only a state that differs from the stored "gps" value is
                                    // recorded, as is the first state ever seen.
                                    receiver.prefs?.apply {
                                        if (contains("gps"))
                                            if (getBoolean("gps", false) == gpsEnabled)
                                                discard = true
                                    }
                                    if (!discard)
                                        receiver.controller.execute(GpsTask(gpsEnabled, this@IntentTask))
                                }
                            } else
                                LogFile.logDebug(receiver.TAG, "location event disabled")
                        }
                        ConnectivityManager.CONNECTIVITY_ACTION -> {
                            if (MdmSettings.connectivityEnabled) {
                                val networkInfo = (extras?.get("networkInfo") as NetworkInfo)
                                var type: String = networkInfo.typeName
                                // Builds the type string as comma-separated fields. Mobile adds
                                // the subtype name and the SIM operator name, e.g.
                                // "MOBILE,LTE,Operator". Wi-Fi adds two empty fields, giving
                                // "WIFI,,". Other types keep only the type name.
                                if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                                    val mnc = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperatorName
                                    type = "$type,${networkInfo.subtypeName ?: ""},${mnc ?: ""}"
                                } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                                    type = "$type,,"
                                }
                                receiver.controller.execute(ConnectivityTask(networkInfo, type, this@IntentTask))
                            } else
                                LogFile.logDebug(receiver.TAG, "connectivity event disabled")
                        }
                        else -> LogFile.logInfo(receiver.TAG, "unknown event")
                    }
                }
            }
        }

        /**
         * Writes the power rows for a shutdown (ACTION_REMOVE) or a boot (ACTION_ADD); any other
         * action throws.
         */
        internal class WatchlogTask(
            private val action: Int,
            private val task: IntentTask
        ): Runnable {

            override fun run() {
                when (action) {
                    ACTION_REMOVE -> {
                        // The watchlog entry is reset to date 0 before the power-off row is
                        // written, so the next boot can tell that this power-off is already
                        // recorded.
                        MdmController.getDatabase(task.receiver.controller).watchLogDao().insert(WatchLog(0, 0L))

                        val power = Power(0, false, System.currentTimeMillis())
                        LogFile.logInfo(task.receiver.TAG, "insert: $power")
                        MdmController.getDatabase(task.receiver.controller).powerDao().insert(power)
                        MdmController.signal()
                    }
                    ACTION_ADD -> {
                        val logs = MdmController.getDatabase(task.receiver.controller).watchLogDao().getAll()
                        if (logs.isNotEmpty()) {
                            // The record is taken from MdmController.sharedRecord if set;
                            // otherwise it is looked up by id 0 and cached there for later calls.
                            val log = MdmController.sharedRecord ?: MdmController.getDatabase(task.receiver.controller).watchLogDao().findById(0).also { MdmController.sharedRecord = it }
                            // a stored watchlog date is recorded as a power-off event
                            if (log != null)
                                // A date of 0 is what the shutdown path writes, so it adds no
                                // second power-off row.
                                if (log.date != 0L) {
                                    val power = Power(0, false, log.date)
                                    LogFile.logInfo(task.receiver.TAG, "insert: $power")
                                    MdmController.getDatabase(task.receiver.controller).powerDao().insert(power)
                                    MdmController.signal()
                                }
                        }
                        // A power-on row with the current time is written on every boot, whether
                        // or not a power-off row came first.
                        val power = Power(0, true, System.currentTimeMillis())
                        LogFile.logInfo(task.receiver.TAG, "insert: $power")
                        MdmController.getDatabase(task.receiver.controller).powerDao().insert(power)
                        MdmController.signal()
                    }
                    else -> throw NullPointerException()
                }
            }

            internal companion object {
                const val ACTION_ADD    = 1
                const val ACTION_REMOVE = 0
            }
        }

        /**
         * Records one battery level, then stores it under "battery", the value IntentTask compares
         * against to skip repeats.
         */
        private class BatteryTask(
            private val level: Int,
            private val task: IntentTask
        ) : Runnable {

            override fun run() {
                val battery = Battery(0, level, System.currentTimeMillis())
                LogFile.logInfo(task.receiver.TAG, "insert: $battery")
                MdmController.getDatabase(task.receiver.controller).batteryDao().insert(battery)
                MdmController.signal()
                task.receiver.prefs?.edit()?.putInt("battery", level)?.apply()
            }
        }

        private class ConnectivityTask(
            private val info: NetworkInfo,
            private val type: String,
            private val task: IntentTask
        ) : Runnable {

            override fun run() {
                // Only the CONNECTED and DISCONNECTED states are recorded; other states and a null
                // state write nothing. Both cases use the type string built in IntentTask.
                info.state?.apply {
                    when (this) {
                        NetworkInfo.State.CONNECTED -> {
                            val connectivity =
                                Connectivity(0, type, true, System.currentTimeMillis())
                            LogFile.logInfo(task.receiver.TAG, "insert: $connectivity")
                            MdmController.getDatabase(task.receiver.controller).connectivityDao().insert(connectivity)
                            MdmController.signal()
                        }
                        NetworkInfo.State.DISCONNECTED -> {
                            val connectivity =
                                Connectivity(0, type, false, System.currentTimeMillis())
                            LogFile.logInfo(task.receiver.TAG, "insert: $connectivity")
                            MdmController.getDatabase(task.receiver.controller).connectivityDao().insert(connectivity)
                            MdmController.signal()
                        }
                        else -> {}
                    }
                }
            }
        }

        private class GpsTask(
            private val enabled: Boolean,
            private val task: IntentTask
        ) : Runnable {

            override fun run() {
                // The status code is 3 when GPS is enabled and 2 otherwise. The new state is saved
                // in preferences before the insert, so the next event compares against it.
                val gps = Gps(0, if (enabled) 3 else 2, System.currentTimeMillis())
                LogFile.logInfo(task.receiver.TAG, "insert: $gps")
                task.receiver.prefs?.edit()?.putBoolean("gps", enabled)?.apply()
                MdmController.getDatabase(task.receiver.controller).gpsDao().insert(gps)
                MdmController.signal()
            }
        }
    }

    /**
     * toTag cuts the simple class name to 23 characters; "MDMReceiver" is shorter, so it is used
     * as is.
     */
    private val TAG = this::class.java.simpleName
        get() = field.toTag()
    /**
     * Read on every access, so it returns whatever MdmController.instance holds at that moment.
     * The preferences reached through it may be null, hence the safe calls on prefs.
     */
    private val controller
        get () = MdmController.instance
    private val prefs
        get() = controller.preferences
}

/**
 * Android log tags are limited to 23 characters.
 */
private fun String.toTag() = take(23)
