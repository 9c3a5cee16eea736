/*
 * Runs the app's start-up permission sequence for a PTTActivity as a chain of steps:
 * install-from-unknown-sources, then the critical group, then location, then background location
 * on Android 11 and later, then the draw-overlay permission, and finally the Listener. Each step
 * starts either a system permission request or a settings screen with its own request code.
 * onRequestPermissionsResult receives only that code and re-reads the current grant state itself,
 * so permission results and settings-screen returns go through the same branches. The shared
 * dialogShowing flag stops the steps from stacking dialogs. requestIgnoreBatteryOptimization
 * stands apart from this chain.
 */
package app.attachment

import android.Manifest
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import app.audio.PttPreferences
import app.di.component.AppGraph
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.dornefen.ptt.DornefenPushToTalk
import com.dornefen.ptt.PTTActivity
import com.goptt.ptt.R

/**
 * Bound to one PTTActivity, which shows the dialogs and receives every request and activity result
 * that the chain starts.
 */
class PermissionsHelper(val activity: PTTActivity) {

    /**
     * Set to true just before a dialog is shown and cleared by that dialog's button callback.
     * While it is true, most branches below return early, so only one dialog is open at a time,
     * and checkInstallPermission reports true without showing a second one.
     */
    @JvmField
    var dialogShowing = false
    @JvmField
    var dialogPending = false
    var pendingRequest = 0
    @JvmField
    var listener: Listener? = null
    /**
     * Non-null once DialogCallback kind 2 has registered an AppOps watcher for the overlay
     * permission, so showing the overlay prompt again does not register a second watcher.
     */
    var opChangedListener: AppOpsManager.OnOpChangedListener? = null

    val permissionStore: PttPreferences = PttPreferences.getInstance(activity)

    /**
     * Checked as one group: if any single entry is not granted, the whole group counts as denied
     * and is re-requested together.
     */
    val criticalPermissions = arrayOf(
        Manifest.permission.INTERNET,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA
    )

    /**
     * Mutable because init may append background location to it on one API level.
     */
    val locationPermissions = mutableListOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    val backgroundPermissions = arrayOf(
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    )

    /**
     * On API 29 exactly, background location is requested in the same request as coarse and fine.
     * From API 30 on it stays out of this list and gets its own step after foreground location is
     * granted. Below API 29 only coarse and fine are requested.
     */
    init {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            locationPermissions.addAll(backgroundPermissions.asList())
        }
    }

    /**
     * Returns false only on API 26 or later, when the installer reports isLedEnabled(), the app
     * cannot request package installs, and no dialog is already up. In that case it shows a dialog
     * whose button opens the unknown-sources screen for this package. Every other path returns
     * true.
     */
    fun checkInstallPermission(): Boolean {
        AppLog.info("PermissionsHelper", "check install permission")
        val installer = (DornefenPushToTalk.getAppComponent() as AppGraph).installer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (installer.isLedEnabled() && !activity.applicationContext.packageManager.canRequestPackageInstalls()) {
                if (dialogShowing) {
                    return true
                }
                dialogShowing = true
                MaterialDialog.SingleButtonCallback { _, _ ->
                    dialogShowing = false
                    val packageURI = Uri.parse("package:${activity.packageName}")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    // Returning from this screen comes back as INSTALL_APP_REQUEST_CODE, which
                    // calls this method again and moves on to the critical permissions only once
                    // the check passes.
                    activity.startActivityForResult(intent, INSTALL_APP_REQUEST_CODE)
                }.let { callback ->
                    activity.showDialog(
                        R.string.permissions_warning,
                        R.string.permissions_overlay_dialog_description,
                        callback
                    )
                }
                AppLog.info("PermissionsHelper", "check install permission denied")
                return false
            }
        }
        AppLog.info("PermissionsHelper", "check install permission accepted")
        return true
    }

    /**
     * Below API 23 permissions are granted at install time, so the answer is always true. An empty
     * array also gives true. The loop stops at the first permission that is not granted.
     */
    fun hasPermissions(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission: String in permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    AppLog.debug(
                        "PermissionsHelper",
                        "hasPermissions: no permissions for $permission"
                    )
                    return false
                }
            }
        }
        return true
    }

    /**
     * Shows a warning dialog. Its button either asks for the same permissions again with
     * requestCode or opens this app's details page in system settings with settingRequestCode,
     * depending on whether the system can still show the prompt.
     */
    fun handleDeniedPermissions(
        permissions: Array<String>,
        requestCode: Int,
        settingRequestCode: Int
    ) {
        if (dialogShowing) {
            return
        }
        dialogShowing = true
        MaterialDialog.SingleButtonCallback { _: MaterialDialog?, _: DialogAction? ->
            dialogShowing = false
            var shouldNavigateToSettings = false
            AppLog.debug("PermissionsHelper", "shouldNavigateToSettings")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (permission in permissions) {
                    // After a denial, a permission that is still not granted and has no rationale
                    // to show is treated as "don't ask again". The system will not prompt for it
                    // again, so the settings page is the only route, and one such permission is
                    // enough to take that route.
                    if (!activity.shouldShowRequestPermissionRationale(permission) &&
                        activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    ) {
                        shouldNavigateToSettings = true
                        AppLog.info("PermissionsHelper", "$permission denied with don't ask again")
                        break
                    }
                }
            }
            if (!shouldNavigateToSettings) {
                AppLog.info("PermissionsHelper", "permissions denied, ask again")
                // Re-requesting with the same code sends the result back into the same branch of
                // onRequestPermissionsResult, so a user who keeps denying sees this dialog again
                // each time.
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            } else {
                AppLog.info("PermissionsHelper", "permissions denied with don't ask again. Go to settings")
                var intent: Intent
                AppLog.debug("PermissionsHelper", "navigateToSettings")
                intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.packageName)
                )
                activity.startActivityForResult(intent, settingRequestCode)
            }
        }.let { callback: MaterialDialog.SingleButtonCallback ->
            activity.showDialog(
                R.string.permissions_warning,
                R.string.permissions_dialog_description,
                callback
            )
        }
    }


    /**
     * A state machine keyed by request code. Each branch re-checks real grant state, then either
     * advances the chain by starting the next request or calling the next branch directly, or
     * falls back to handleDeniedPermissions. Codes not listed here are ignored.
     */
    fun onRequestPermissionsResult(
        requestCode: Int
    ) {
        AppLog.info("PermissionsHelper", "code: $requestCode")
        when (requestCode) {
            CRITICAL_PERMISSION_REQUEST_CODE -> {
                // Example: with all four critical permissions granted and fine location missing,
                // the explanation dialog is shown. Its OK button (DialogCallback kind 0) requests
                // location, and that result lands in the LOCATION branch.
                if (hasPermissions(criticalPermissions)) {
                    AppLog.info("PermissionsHelper", "critical permissions accepted")
                    val permissions: Array<String> = locationPermissions.toTypedArray()
                    if (!hasPermissions(permissions)) {
                        if (dialogShowing) {
                            return
                        }
                        AppLog.info("PermissionsHelper", "location permission. Show alert")
                        dialogShowing = true
                        DialogCallback(0, this).let { callback ->
                            val builder = MaterialDialog.Builder(activity)
                            // dark, for the white title and icon below (the activity's theme is light)
                            builder.theme(Theme.DARK)
                            builder.icon(ResourceHelper.getDrawable(R.drawable.gps))
                            builder.limitIconToDefaultSize()
                            builder.title(R.string.location_title)
                            builder.titleColor(Color.WHITE)
                            builder.customView(
                                LayoutInflater.from(builder.getContext()).inflate(R.layout.location_content, null),
                                true
                            )
                            builder.cancelable(false)
                            builder.canceledOnTouchOutside(false)
                            builder.positiveText(android.R.string.ok)
                            builder.onPositive(callback)
                            val dialog = builder.build()
                            dialog.show()
                            // The custom view is read after show() so its text can be filled in.
                            // The location text is formatted with the app's name.
                            val customView: View? = dialog.customView
                            if (customView != null) {
                                customView.findViewById<TextView>(R.id.tv_location_text)?.text =
                                    activity.getString(
                                        R.string.location_content,
                                        activity.getString(R.string.app_name)
                                    )
                            }
                            val icon: ImageView? = dialog.iconView
                            // SRC_IN keeps the icon's shape and alpha but paints every visible
                            // pixel white, to match the white title on the dark theme.
                            icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                        }
                        return
                    }
                    // Reached when location is already granted. The request is still made so that
                    // its result enters the LOCATION branch and the chain continues from there.
                    ActivityCompat.requestPermissions(
                        activity,
                        locationPermissions.toTypedArray(),
                        LOCATION_PERMISSION_REQUEST_CODE
                    )
                } else {
                    AppLog.info("PermissionsHelper", "critical permissions denied")
                    handleDeniedPermissions(
                        criticalPermissions,
                        CRITICAL_PERMISSION_REQUEST_CODE,
                        CRITICAL_PERMISSION_SETTINGS_REQUEST_CODE
                    )
                }
            }
            LOCATION_PERMISSION_REQUEST_CODE -> {
                if (dialogShowing) {
                    return
                }

                if (hasPermissions(locationPermissions.toTypedArray())) {
                    AppLog.info("PermissionsHelper", "location permissions accepted")

                    // On API 30 and later, background location is its own step. If it is already
                    // granted, it is requested anyway so the BACKGROUND branch advances the chain.
                    // Otherwise a dialog names the system's label for the background option, and
                    // its button (kind 1) makes the request.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        if (hasPermissions(backgroundPermissions)) {
                            ActivityCompat.requestPermissions(
                                activity,
                                backgroundPermissions,
                                BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE
                            )
                        } else {
                            val locationName =
                                activity.packageManager.backgroundPermissionOptionLabel
                            val description = activity.getString(
                                R.string.background_permission_android11,
                                locationName
                            )

                            dialogShowing = true
                            activity.showTextDialog(
                                activity.getString(R.string.permissions_warning),
                                description,
                                DialogCallback(1, this)
                            )
                        }
                    } else {
                        // Below API 30, background location was either part of the request just
                        // granted (API 29) or not applicable, so the overlay step runs straight
                        // away through a direct recursive call.
                        onRequestPermissionsResult(ASK_OVERLAY_REQUEST_CODE)
                    }
                } else {
                    AppLog.info("PermissionsHelper", "location permissions denied")
                    handleDeniedPermissions(
                        locationPermissions.toTypedArray(),
                        LOCATION_PERMISSION_REQUEST_CODE,
                        LOCATION_PERMISSION_SETTINGS_REQUEST_CODE
                    )
                }
            }
            BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> {
                if (dialogShowing) {
                    return
                }

                // Only API 30 and later request background location on its own. Older levels go on
                // to the overlay step.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (hasPermissions(backgroundPermissions)) {
                        AppLog.info("PermissionsHelper", "background location permission accepted")
                        onRequestPermissionsResult(ASK_OVERLAY_REQUEST_CODE)
                    } else {
                        AppLog.info("PermissionsHelper", "background location permission denied")
                        handleDeniedPermissions(
                            backgroundPermissions,
                            BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE,
                            BACKGROUND_LOCATION_PERMISSION_SETTINGS_REQUEST_CODE
                        )
                    }
                } else {
                    onRequestPermissionsResult(ASK_OVERLAY_REQUEST_CODE)
                }
            }
            // Entered directly from the location steps and again when the overlay settings screen
            // returns with this code. The overlay permission is only demanded on API 29 and later
            // on devices not reported as low-RAM. Everywhere else the step is skipped and the
            // chain ends with the listener.
            ASK_OVERLAY_REQUEST_CODE -> {
                if (dialogShowing) {
                    return
                }
                var isLowRamDevice = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The RG360 model is never treated as a low-RAM device
                    if (!Build.MODEL.equals("RG360", ignoreCase = true)) {
                        val manager = activity
                            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            isLowRamDevice = manager.isLowRamDevice
                        }
                    }

                    if (!isLowRamDevice) {
                        if (!Settings.canDrawOverlays(activity)) {
                            dialogShowing = true
                            AppLog.info("PermissionsHelper", "ask overlay permissions")
                            // Kind 2 opens the overlay settings screen when the user confirms.
                            // Because that screen returns with this same code, this branch
                            // re-checks canDrawOverlays when the user comes back.
                            DialogCallback(2, this).let { callback ->
                                activity.showDialog(
                                    R.string.permissions_warning,
                                    R.string.permissions_overlay_dialog_description,
                                    callback
                                )
                            }
                        } else {
                            AppLog.info("PermissionsHelper", "overlay permissions accepted")
                            // With no listener set, the chain ends silently.
                            listener?.onPermissionsGranted()
                        }
                        // Returns here so the "skipped" path below does not also notify the
                        // listener.
                        return
                    }
                }
                AppLog.info("PermissionsHelper", "overlay permissions skipped")
                listener?.onPermissionsGranted()
            }
            // The entry point of the chain, and also the return code from the unknown-sources
            // screen. While the install check still fails, checkInstallPermission shows its dialog
            // again and the critical request waits.
            INSTALL_APP_REQUEST_CODE -> {
                if (checkInstallPermission()) {
                    ActivityCompat.requestPermissions(
                        activity,
                        criticalPermissions,
                        CRITICAL_PERMISSION_REQUEST_CODE
                    )
                }
            }
        }
    }

    /**
     * Works on API 23 and later only, and does nothing if the app is already exempt. It tries the
     * per-app exemption prompt first, then the general battery-optimization list, then the
     * top-level settings screen, moving on to the next whenever no activity handles the intent.
     * Every attempt uses the same result code.
     */
    fun requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = activity.packageName
            val powerManager = activity.getSystemService(PowerManager::class.java)!!
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                return
            }
            // This exact model string is compared case-sensitively, and on that model no battery
            // screen is opened.
            if (Build.MODEL == "T320") {
                return
            }
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$packageName")
                activity.startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                try {
                    val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    activity.startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION_REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    activity.startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION_REQUEST_CODE)
                }
            }
        } else {
            AppLog.debug(
                "PermissionsHelper",
                "SDK < 23 is not supported for ignoring of battery optimization"
            )
        }
    }

    /**
     * Called at the end of the overlay step, whether the overlay permission was found granted or
     * the step was skipped.
     */
    interface Listener {
        fun onPermissionsGranted()
    }

    /**
     * A shared button handler whose kind picks the action: 0 requests location, 1 requests
     * background location, 2 opens the overlay settings. Only these three values are constructed
     * in this file.
     */
    private class DialogCallback(
        private val kind: Int,
        private val owner: PermissionsHelper
    ) :
        MaterialDialog.SingleButtonCallback {

        override fun onClick(dialog: MaterialDialog, action: DialogAction) {
            when (kind) {
                0 -> {
                    owner.dialogShowing = false
                    // dialogShowing is cleared before the request so that the LOCATION branch,
                    // which returns early while it is set, can handle the result.
                    ActivityCompat.requestPermissions(owner.activity,
                        owner.locationPermissions.toTypedArray(), LOCATION_PERMISSION_REQUEST_CODE)
                }
                1 -> {
                    owner.dialogShowing = false
                    ActivityCompat.requestPermissions(owner.activity,
                        owner.backgroundPermissions, BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE)
                }
                2 -> {
                    val context = DornefenPushToTalk.instance
                    val packageName = context.packageName
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and later the AppOps watcher for the overlay permission is
                        // registered only the first time this runs, and OpChangeListener gets the
                        // owning helper.
                        if (owner.opChangedListener == null) {
                            val listener = OpChangeListener(owner)
                            owner.opChangedListener = listener
                            val manager = DornefenPushToTalk.instance
                                .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?

                            manager?.startWatchingMode(
                                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                                packageName,
                                listener
                            )
                        }
                    }

                    try {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                        owner.activity.startActivityForResult(intent, ASK_OVERLAY_REQUEST_CODE)
                    } catch (e: Exception) {
                        // If the first launch throws, this tries again with the data set
                        // separately and plain startActivity. In that case no ASK_OVERLAY result
                        // comes back, so the chain does not re-enter on its own.
                        try {
                            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                            intent.data = Uri.parse("package:$packageName")
                            owner.activity.startActivity(intent)
                        } catch (e: Exception) {
                            AppLog.log(
                                Log.ERROR,
                                "PermissionsHelper",
                                "askToActivateDrawOverlays:e:",
                                e
                            )
                        }
                    }
                    // Cleared whether or not a settings screen opened, so the next ASK_OVERLAY
                    // entry is not blocked by the guard.
                    owner.dialogShowing = false
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * Request codes that onRequestPermissionsResult and the settings launches dispatch on. Values
     * must stay distinct from one another so each step's result reaches the right branch.
     */
    companion object {
        private const val ASK_OVERLAY_REQUEST_CODE = 6732
        private const val INSTALL_APP_REQUEST_CODE = 6733
        private const val CRITICAL_PERMISSION_SETTINGS_REQUEST_CODE = 6734
        private const val LOCATION_PERMISSION_SETTINGS_REQUEST_CODE = 6735
        private const val BACKGROUND_LOCATION_PERMISSION_SETTINGS_REQUEST_CODE = 6736
        private const val CRITICAL_PERMISSION_REQUEST_CODE = 6937
        private const val LOCATION_PERMISSION_REQUEST_CODE = 6938
        private const val BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE = 6939
        private const val REQUEST_BATTERY_OPTIMIZATION_REQUEST_CODE = 6969
    }
}
