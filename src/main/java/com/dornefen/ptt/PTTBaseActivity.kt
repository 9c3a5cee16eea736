/*
 * Base activity that connects to PTTService, checks the license once the service is available, and
 * routes key events between the visible fragment, the PTT key handlers and the volume controls.
 * connectService starts and binds the service. serviceConnection then stores the binder's service
 * and runs initLicense, and calls onServiceReady unless the activity is finishing; onServiceReady
 * builds keyHandlers from the button preferences. Key callbacks first offer the event to the
 * fragment found by findCurrentFragment. While the service is active they then try keyHandlers and
 * swallow keys while the floor is held, before falling back to volume handling. serviceIntent
 * serves as the bound flag shared by onPause, onDestroy and the connection callback.
 */
package com.dornefen.ptt

import android.app.Activity
import android.app.KeyguardManager
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.os.StrictMode
import android.view.KeyEvent

import androidx.appcompat.widget.Toolbar

import app.attachment.LogFile
import app.attachment.PermissionsHelper
import app.attachment.PhoneState
import app.attachment.ResourceHelper
import app.attachment.TelephonyHelper
import app.audio.BatteryOptimizationClick
import app.audio.ButtonRegistry
import app.audio.License
import app.audio.PttPreferences
import app.notification.StatusNotifier
import app.ui.CallListFragment
import app.ui.BaseFragment
import app.ui.TabHostFragment
import app.util.ScreenSizeHelper
import app.core.keys.KeyHandler

import com.afollestad.materialdialogs.MaterialDialog
import com.goptt.ptt.R

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import org.greenrobot.eventbus.EventBus

import rich.dmr.DmrManager

/**
 * Provides functionality to connect to the PTT service.
 */
open class PTTBaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate.
     */
    lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * Taken from the application in onCreate if a service already exists there, replaced when the
     * connection is made, and cleared on disconnect and in onDestroy.
     */
    @JvmField
    var pttService: PTTService? = null
    @JvmField
    var permissionsHelper: PermissionsHelper? = null

    /**
     * Built in onCreate as an indeterminate, non-cancelable dialog titled with the app name.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * A non-null value marks the service as bound. onPause, onDestroy and a connection refused
     * for a locked keyguard clear it after unbinding, so unbindService is never called twice.
     */
    var serviceIntent: Intent? = null
    /**
     * Assigned in onCreate and used for the volume keys, audio focus and media button
     * registration.
     */
    lateinit var audioManager: AudioManager
    @JvmField
    var toolbar: Toolbar? = null

    /**
     * Rebuilt by loadButtons in the order PTT, WHF, BHS. consumedByHandler asks the handlers in
     * that order, and the first one that accepts the event wins.
     */
    val keyHandlers = mutableListOf<KeyHandler>()

    /**
     * Recomputed on every read by walking the fragment tree, so it reflects whatever is visible
     * when the key event arrives.
     */
    open val currentFragment: Fragment?
        get() =
            findCurrentFragment(this.supportFragmentManager)

    /**
     * Finds the visible fragment, descending into child fragment managers
     */
    open fun findCurrentFragment(fm: FragmentManager): Fragment? {
        // Scans from the last fragment to the first, so the most recently added one for which isVisible
        // is true wins. A TabHostFragment answers with its own currentFragment, and a fragment
        // with no children returns itself. Otherwise the result of recursing into the children is
        // returned even if it is null, and earlier siblings are never tried.
        val fragments = fm.fragments
        LogFile.logDebug(TAG, "getCurrentFragment: fragmentManager.getFragments()=$fragments")
        if (fragments == null) {
            return null
        }
        LogFile.logDebug(TAG, "getCurrentFragment: fragmentManager.getFragments().size()=" + fragments.size)
        // Example: for fragments [A, B] where only A is visible, i starts at 1 and skips B. The
        // method then returns A, or whatever A's child manager yields.
        var i = fragments.size - 1
        while (i >= 0) {
            val parentFragment: Fragment? = fragments[i]
            if (parentFragment != null && parentFragment.isVisible) {
                if (parentFragment is TabHostFragment) {
                    val currentFragment = parentFragment.currentFragment
                    LogFile.logDebug(TAG, "getCurrentFragment: currentFragment=$currentFragment")
                    return currentFragment
                }
                val childFm = parentFragment.childFragmentManager
                val childFragments = childFm.fragments
                LogFile.logDebug(TAG, "getCurrentFragment: childFragmentManager.getFragments()=$childFragments")
                if (childFragments.isNullOrEmpty()) {
                    LogFile.logDebug(TAG, "getCurrentFragment: currentFragment=$parentFragment")
                    return parentFragment
                }
                LogFile.logDebug(
                    TAG,
                    "getCurrentFragment: childFragmentManager.getFragments().size()=" + childFragments.size
                )
                // Each call descends one manager level. It ends at a fragment without children, at
                // a TabHostFragment, or with null when no child is visible.
                val currentFragment = findCurrentFragment(childFm)
                LogFile.logDebug(TAG, "getCurrentFragment: currentFragment=$currentFragment")
                return currentFragment
            }
            i--
        }
        return null
    }

    /**
     * In onKeyDown, a true result sends the key on to super.onKeyDown. A volume key therefore both
     * adjusts the music stream here and still reaches the framework. The MENU and DPAD keys in
     * systemKeyCodes return false, and every other key returns true. onKeyLongPress returns this
     * value as it is.
     */
    fun handleSystemKey(keyCode: Int): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                adjustVolume(keyCode)
            }
            else -> {
                !systemKeyCodes.contains(keyCode)
            }
        }
    }

    /**
     * License fields are reset and validated under the License lock, so other readers never see
     * the cleared code or mccMnc. Shifted to 0-based (result - 1), 0 applies the license to the service
     * settings. A result of 1 opens LicenseInvalid, 2 opens ProviderCode, and any other value
     * throws AssertionError.
     */
    fun initLicense() {
        // The block's value is whatever License.validate returns while the lock is held. The
        // branch chosen from it runs after the lock has been released.
        val result = synchronized(License::class.java) {
            // check license
            val intent = intent
            val telephonyHelper = TelephonyHelper(this)
            License.ensureLoaded(this)
            // Both fields are cleared on every call, so validation only sees a code or MCC/MNC
            // gathered during this call.
            License.licenseCode = ""
            License.mccMnc = ""
            val uuid = telephonyHelper.getDeviceId(this)
            // mccMnc stays empty unless the SIM is ready.
            if (PhoneState.isSimReady(telephonyHelper)) License.mccMnc =
                telephonyHelper.simOperator
            // A code in the intent takes priority over the service settings, and an empty extra
            // becomes "default". With neither source present, validate sees the empty code.
            when {
                intent.hasExtra("com.dornefen.ptt.provider.code.extra.CODE") -> {
                    License.licenseCode = intent.getStringExtra("com.dornefen.ptt.provider.code.extra.CODE")
                    if (License.licenseCode.isEmpty()) {
                        License.licenseCode = "default"
                    }
                }
                pttService != null -> {
                    val settings = pttService!!.settingsOrNull
                    // Stored settings are loaded into License only when settings.isSet(0) is true.
                    if (settings.isSet(0)) {
                        License.loadSettings(settings, telephonyHelper)
                    }
                }
            }
            License.validate(uuid, this)
        }
        // Example: a validate result of 1 gives 0 and applies the license, 2 gives 1 and 3 gives
        // 2.
        when (result - 1) {
            0 -> {
                val preferences = PttPreferences.getInstance(this)
                val license = License.getInstance()
                // This first-run block writes configured=true, so later calls skip it while that
                // preference stays set.
                if (!preferences.prefs.getBoolean("configured", false)) {
                    val pttPreferences = PttPreferences.instance
                    pttPreferences.editor.putBoolean(
                        "nat_detection",
                        license!!.isNatDetectionOn
                    )
                    // A license value replaces a preference only if it is non-negative and the
                    // preference still holds -1. For example, license 4 with preference -1 stores
                    // 4, while a preference of 2 is kept.
                    if (license.tbRequestPadding >= 0 &&
                        pttPreferences.tbRequestPadding == -1
                    ) {
                        val padding = license.tbRequestPadding
                        pttPreferences.editor.putInt("tb_request_padding", padding)
                    }
                    if (license.tbcpRepeat >= 0 &&
                        pttPreferences.tbcpRepeat == -1
                    ) {
                        val repeat = license.tbcpRepeat
                        pttPreferences.editor.putInt("tbcp_repeat", repeat)
                    }
                    preferences.editor.putBoolean("configured", true)
                    pttPreferences.commitPreferences()
                }
                // Callers in this class run initLicense only after pttService has been assigned,
                // and this dereference depends on that.
                val settings = pttService!!.settingsOrNull
                // When isSet(0) is false, the license code, MCC/MNC, large-screen flag and device
                // model are written into the settings before initFromLicense runs.
                if (!settings.isSet(0)) {
                    settings.setString(19, synchronized(License::class.java) { License.licenseCode })
                    settings.setString(20, synchronized(License::class.java) { License.mccMnc })
                    //info
                    val model = Build.MODEL
                    val multiGroupFunction = ScreenSizeHelper.isLargeScreen()
                    settings.setBool(37, multiGroupFunction)
                    settings.setString(5, model)
                }
                // initFromLicense and sync run on every successful validation, whether or not the
                // values above were written.
                settings.initFromLicense(License.getInstance())
                settings.sync()
                // When permissionsHelper is null, the battery-optimization request is skipped.
                permissionsHelper?.requestIgnoreBatteryOptimization()
            }
            1 -> {
                // The error texts are read under the License lock and passed as extras, and this
                // activity then finishes.
                val intent = Intent(this, LicenseInvalid::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(
                    "com.dornefen.ptt.license.invalid.extra.REASON",
                    synchronized(License::class.java) { License.errorMessage }
                )
                intent.putExtra(
                    "com.dornefen.ptt.license.invalid.extra.TITLE",
                    synchronized(License::class.java) { License.errorMessageAlt }
                )
                startActivity(intent)
                finish()
            }
            2 -> {
                val intent = Intent(this, ProviderCode::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
            else -> {
                // Reached when validate returns anything other than 1, 2 or 3. For example, 0
                // gives -1.
                throw java.lang.AssertionError()
            }
        }
    }

    /**
     * Adjusts the music volume for the volume keys
     */
    open fun adjustVolume(keyCode: Int): Boolean {
        val direction: Int
        // Only the two volume keys change the music stream, by one step per call, showing the
        // system volume UI and playing the feedback sound. Any other key returns false, so callers
        // can pass it on.
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                direction = AudioManager.ADJUST_RAISE
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                direction = AudioManager.ADJUST_LOWER
            }
            else -> {
                return false
            }
        }
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            direction,
            AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
        )
        return true
    }

    /**
     * Duplicates are kept: if two preferences name the same key code, two handlers are added for
     * it.
     */
    fun addKeyHandler(keyCode: Int) {
        val handler = KeyHandler(keyCode)
        keyHandlers.add(handler)
    }

    open fun loadButtons() {
        // If License.getInstance() or a preference read throws, only a warning is logged.
        // keyHandlers is then left unchanged if the failure came before clear, or partly rebuilt
        // if it came after.
        try {
            License.getInstance()
            val pttPreferences = PttPreferences.getInstance(this)
            val prefs = pttPreferences.prefs
            keyHandlers.clear()
            // ptt
            val pttKey = pttPreferences.pttButtonKeyCode
            ButtonRegistry.getButton(pttKey).singlePressMode = pttPreferences.pttSinglePress
            addKeyHandler(pttKey)
            // WHF
            val whfKey = pttPreferences.whfButton
            // WHF single-press mode is on for any nonzero WHF_KeyMode and off by default.
            ButtonRegistry.getButton(whfKey).singlePressMode = (prefs.getInt("WHF_KeyMode", 0) != 0)
            addKeyHandler(whfKey)
            //BHS
            val bhsKey = prefs.getInt("BHSButton", KeyEvent.KEYCODE_BUTTON_1)
            ButtonRegistry.getButton(bhsKey).singlePressMode = false
            addKeyHandler(bhsKey)
        } catch (e: Exception) {
            LogFile.logWarn(TAG, "loadConfiguration error: $e")
        }
    }

    /**
     * Called from serviceConnection after initLicense, and not called when initLicense has
     * finished the activity.
     */
    open fun onServiceReady() {
        loadButtons()
        LogFile.logDebug(TAG, "Service ready")
    }

    /**
     * Stops at the first handler that returns true. With an empty list, every event returns false.
     */
    fun consumedByHandler(event: KeyEvent): Boolean {
        for (handler in keyHandlers) {
            if (handler.handle(event)) {
                return true
            }
        }
        return false
    }

    open fun setActionBarTitle(title: String?) {
        // supportActionBar only gates the call. The title itself is set through setTitle.
        val actionBar = supportActionBar
        if (actionBar != null) {
            setTitle(title)
        }
    }

    /**
     * Without a service, the status is dropped after logging. Otherwise it goes to
     * setEmergencyMode and the notification is refreshed from the same service.
     */
    open fun setPresenceStatus(status: Int) {
        if (pttService == null) {
            LogFile.logError(TAG, "$this.setPresenceStatus(): Couldn't set presence status because ptt is null ")
            return
        }
        pttService!!.setEmergencyMode(status)
        StatusNotifier.refresh(pttService!!)
    }

    /**
     * showDialog and showMessageDialog both resolve resource ids through showDialogResources, so
     * overriding showDialogResources changes both of them.
     */
    fun showDialog(title: Int, message: Int, callback: MaterialDialog.SingleButtonCallback?) =
        showDialogResources(title, message, callback)

    fun showTextDialog(title: String, message: String, callback: MaterialDialog.SingleButtonCallback?) =
        showAlertDialog(title, message, callback)

    open fun showDialogResources(
        title: Int,
        message: Int,
        callback: MaterialDialog.SingleButtonCallback?
    ) {
        showAlertDialog(
            DornefenPushToTalk.getStringById(title),
            DornefenPushToTalk.getStringById(message),
            callback
        )
    }

    fun showMessageDialog(title: Int, message: Int, callback: MaterialDialog.SingleButtonCallback?) {
        showDialogResources(title, message, callback)
    }

    /**
     * Starts the service and binds to it, as connectService does.
     */
    fun startPttService() {
        connectService()
    }

    /**
     * Identical to startPttService: it starts the service as well as binding it.
     */
    fun bindPttService() {
        connectService()
    }

    /**
     * setToolbarTitle and updateTitle both forward to setActionBarTitle, so they do nothing when
     * the activity has no action bar.
     */
    fun setToolbarTitle(title: String?) {
        setActionBarTitle(title)
    }

    fun updateTitle(title: String?) {
        setActionBarTitle(title)
    }

    /**
     * Button settings changed: the key handlers are built again from the preferences.
     */
    fun reloadSettings() {
        loadButtons()
    }

    /**
     * The dialog is not cancelable. With no callback, the OK button has no extra action.
     */
    open fun showAlertDialog(title: String, message: String, callback: MaterialDialog.SingleButtonCallback?) {
        val builder: MaterialDialog.Builder = MaterialDialog.Builder(this)
                .icon(ResourceHelper.getDrawable(android.R.drawable.ic_dialog_alert))
                .title(title)
                .content(message)
                .cancelable(false)
                .positiveText(android.R.string.ok)
        if (null != callback) {
            builder.onPositive(callback)
        }
        builder.show()
    }

    /**
     * Sets the actionbar title to the current fragment's title
     */
    open fun syncActionBarTitle() {
        // A fragment that is not a BaseFragment counts as none. An empty title keeps the current
        // bar title, while a null title is passed on.
        val currentFragment = currentFragment as? BaseFragment
        if (currentFragment == null) {
            LogFile.logError(TAG, "syncActionBarTitle: currentFragment is null")
            return
        }
        val title = currentFragment.title
        if (title != null && title.isEmpty()) {
            return
        }
        setActionBarTitle(title)
    }

    /**
     * Left and right DPAD events go straight to a visible CallListFragment before normal dispatch.
     * ACTION_UP is reported as unhandled even after handleKeyUp runs. Any other action falls
     * through to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        LogFile.logDebug(TAG, "KEY_ " + event.keyCode + "")
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            val currentFragment = currentFragment
            if (currentFragment is CallListFragment) {
                val callListFragment = currentFragment
                if (event.action == KeyEvent.ACTION_DOWN) {
                    return callListFragment.handleKeyDown(event.keyCode, event)
                } else if (event.action == KeyEvent.ACTION_UP) {
                    callListFragment.handleKeyUp(event.keyCode, event)
                    return false
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Handles the battery optimization request and offers the Huawei auto-start settings
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and releases before Android 6, get only the superclass handling.
        if (requestCode == 6969 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // resultCode is not used; the ignore list is checked directly
            val powerManager =
                getSystemService(Context.POWER_SERVICE) as PowerManager?
            if (powerManager?.isIgnoringBatteryOptimizations(packageName) ?: true) {
                for (intent in batteryOptimizationIntents) {
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        // Get a prompt for manual selection
                        val message = String.format(
                            getString(R.string.msg_ignore_battery_optimization),
                            getString(R.string.app_name)
                        )
                        MaterialDialog.Builder(this)
                                .title(R.string.title_ignore_battery_optimization)
                                .content(message)
                                .positiveText(android.R.string.yes)
                                .onPositive(BatteryOptimizationClick(this, intent))
                                .negativeText(android.R.string.no).show()
                        return
                    }
                }
                return
            }
            // Reached only when the app is not exempt, and permissionsHelper must be non-null
            // here.
            permissionsHelper!!.requestIgnoreBatteryOptimization()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so static readers see this instance as soon as it is created.
        activity = this
        if (DornefenPushToTalk.instance.pttService != null) {
            pttService = DornefenPushToTalk.instance.pttService
            // initLicense runs here before localBroadcastManager, progressDialog and audioManager
            // are assigned, and it may already call finish.
            initLicense()
        }
        try {
            // When dmrservice reports DMR mode, it is switched to mode 1. Any failure, including a
            // missing service, is only logged.
            val manager = getSystemService("dmrservice") as DmrManager
            val mode = manager.mode
            if (mode == TeloDmrBroadcast.DMR_MODE) {
                manager.mode = 1
            }
        } catch (e: Exception) {
            LogFile.logError("TeloBroadcast", "change mode failed")
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Null marks the service as not bound. connectService sets it.
        serviceIntent = null
        progressDialog = ProgressDialog(this).apply {
            setTitle(R.string.app_name)
            setIcon(0)
            isIndeterminate = true
            setCancelable(false)
        }
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Hardware volume keys adjust the music stream, the same stream that adjustVolume and the
        // audio focus request use.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // Only file URI exposure detection is added, and only on API 18 and newer. The built
        // policy replaces any VM policy that was set earlier.
        val builder = StrictMode.VmPolicy.Builder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure()
        }
        StrictMode.setVmPolicy(builder.build())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared unconditionally, even if another instance has since set it.
        activity = null
        LogFile.logDebug(TAG, "Destroying activity")
        if (serviceIntent != null) {
            unbindService(serviceConnection)
            serviceIntent = null
        }
        // Releases the focus requested in onResume, using the same listener object.
        audioManager.abandonAudioFocus(audioFocusListener)
        pttService = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        LogFile.logDebug(TAG, "PTTBaseActivity::onKeyDown: ${event}ptt=$pttService")
        val currentFragment = currentFragment
        if (currentFragment is BaseFragment && currentFragment.handleKeyDown(keyCode, event)) {
            LogFile.logDebug(TAG, "PTTBaseActivity::onKeyDown intercepted by: $currentFragment")
            return true
        }
        // With an active service, the key handlers are tried first. A held floor then swallows the
        // key, and only after that are volume keys adjusted. Without an active service, MENU and
        // DPAD keys return false and all others reach super.
        return if (pttService != null && pttService!!.isActive) {
            if (consumedByHandler(event)) {
                LogFile.logVerbose(TAG, "onKeyDown: Consumed floor key event: code=$keyCode")
                return true
            }
            // While the floor is held, every remaining key is swallowed, including the volume
            // keys.
            if (pttService!!.floorHeld) {
                LogFile.logDebug(TAG, "PTTBaseActivity::onKeyDown: hasRequestedFloor")
                return true
            }
            if (!adjustVolume(keyCode)) {
                super.onKeyDown(keyCode, event)
            } else {
                true
            }
        } else if (handleSystemKey(keyCode)) {
            super.onKeyDown(keyCode, event)
        } else {
            false
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        LogFile.logDebug(TAG, "PTTBaseActivity::onKeyLongPress: ${event}ptt=$pttService")
        val currentFragment = currentFragment as? BaseFragment
        if (currentFragment != null && currentFragment.handleKeyLongPress(keyCode, event)) {
            LogFile.logDebug(TAG, "PTTBaseActivity::onKeyLongPress intercepted by: $currentFragment")
            return true
        }
        // Unlike onKeyDown, a non-volume key here returns false instead of reaching super. Without
        // an active service, handleSystemKey's value is returned directly, so most keys are
        // reported as handled.
        return if (pttService != null && pttService!!.isActive) {
            if (consumedByHandler(event)) {
                LogFile.logVerbose(TAG, "onKeyLongPress: Consumed floor key event: code=$keyCode")
                return true
            }
            if (pttService!!.floorHeld) {
                return true
            }
            adjustVolume(keyCode)
        } else handleSystemKey(keyCode)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        LogFile.logDebug(TAG, "PTTBaseActivity::onKeyUp: $event")
        // A canceled key-up is only logged and then goes through the same handling as any other.
        if (event.flags and KeyEvent.FLAG_CANCELED == KeyEvent.FLAG_CANCELED) {
            LogFile.logWarn(TAG, "PTTBaseActivity::onKeyUp with FLAG_CANCELED")
        }
        val currentFragment = currentFragment as? BaseFragment
        if (currentFragment != null && currentFragment.handleKeyUp(keyCode, event)) {
            LogFile.logDebug(TAG, "PTTBaseActivity::onKeyUp intercepted by: $currentFragment")
            return true
        }
        // Both branches end in super.onKeyUp. The service branch only adds the handler and floor
        // checks first.
        return if (pttService != null && pttService!!.isActive) {
            if (consumedByHandler(event)) {
                LogFile.logVerbose(TAG, "onKeyUp: Consumed floor key event: code=$keyCode")
                return true
            }
            if (pttService!!.floorHeld) {
                return true
            }
            super.onKeyUp(keyCode, event)
        } else super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // While the activity is paused, media buttons are routed to MediaButtonReceiver, and
        // onResume removes that registration.
        audioManager.registerMediaButtonEventReceiver(
            ComponentName(packageName, MediaButtonReceiver::class.java.name)
        )
        // Unbinding happens only when the activity is finishing; an activity that is merely paused
        // stays bound.
        if (isFinishing) {
            LogFile.logDebug(TAG, "Finishing onPause")
            if (serviceIntent != null) {
                unbindService(serviceConnection)
                serviceIntent = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming makes this instance the static activity again.
        activity = this
        try {
            LogFile.logDebug(TAG, "Resuming activity, ptt is $pttService")
            // A refused focus request is logged, and the receiver is still unregistered below. Any
            // exception in this block is logged as a warning.
            val result = audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            )
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LogFile.logError(TAG, "Failed to request audio focus")
            }

            audioManager.unregisterMediaButtonEventReceiver(
                ComponentName(packageName, MediaButtonReceiver::class.java.name)
            )
        } catch (e: Exception) {
            LogFile.logWarn(TAG, "Resuming activity error: $e")
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Every focus change is posted on the default EventBus.
        EventBus.getDefault().post(ScreenSizeHelper.FocusChangedEvent(hasFocus))
    }

    open fun connectService() {
        LogFile.logDebug(TAG, "Connecting to service")
        // Built from serviceClass, so assigning a PTTService subclass before this call starts and
        // binds that subclass. Each call replaces serviceIntent and binds again with the same
        // serviceConnection.
        serviceIntent = Intent(baseContext, serviceClass)
        // Start the service so it doesn't stop after unbind
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent!!)
        } else {
            startService(serviceIntent)
        }
        bindService(serviceIntent!!, serviceConnection, BIND_AUTO_CREATE)
    }

    //Battery interface
    var batteryOptimizationIntents = arrayOf(
            // Huawei
            Intent().setComponent(
                    ComponentName(
                            "com.huawei.systemmanager",
                            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
                    )
            ), Intent().setComponent(
            ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"
            )
    )
    )
    var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            LogFile.logInfo(TAG, "Service connected")
            pttService = (binder as PTTService.LocalBinder).service
            // On Android 11 and newer, a connection made while the keyguard is locked is undone.
            // The activity unbinds, clears serviceIntent and stops the service, skipping both
            // initLicense and onServiceReady.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val kgm = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
                if (kgm.isKeyguardLocked) {
                    unbindService(serviceConnection)
                    serviceIntent = null
                    pttService!!.stopForeground(true)
                    pttService!!.stopSelf()
                    stopService(Intent(activity, PTTService::class.java))
                    return
                }
            }
            initLicense()
            // initLicense finishes the activity when the license is invalid or a provider code is
            // needed, and this check then stops onServiceReady from running.
            if (isFinishing) {
                return
            }
            onServiceReady()
        }

        override fun onServiceDisconnected(name: ComponentName) {

            LogFile.logInfo(TAG, "Service disconnected")
            // serviceIntent stays set here, so onPause and onDestroy still unbind.
            pttService = null
        }
    }
    /**
     * Focus changes are only logged, and playback is left unchanged.
     */
    var audioFocusListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                LogFile.logDebug(TAG, "Audio focus temporally lost")
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                LogFile.logDebug(TAG, "Audio focus gained")
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                LogFile.logDebug(TAG, "Audio focus lost")
            }
        }

    companion object {

        private const val TAG = "PTTBaseActivity"

        /*Keys not to be handled*/
        @JvmField
        val systemKeyCodes: MutableList<Int>

        /**
         * Points to the most recently created or resumed instance and is cleared by onDestroy. The
         * keyguard path also uses it as the Context for stopService.
         */
        @JvmField
        var activity: Activity? = null


        @JvmField
        var serviceClass: Class<out PTTService> = PTTService::class.java

        /**
         * With no active service, onKeyDown returns false for these keys through handleSystemKey.
         */
        init {
            systemKeyCodes = ArrayList()
            systemKeyCodes.add(KeyEvent.KEYCODE_MENU)
            systemKeyCodes.add(KeyEvent.KEYCODE_DPAD_LEFT)
            systemKeyCodes.add(KeyEvent.KEYCODE_DPAD_RIGHT)
            systemKeyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN)
            systemKeyCodes.add(KeyEvent.KEYCODE_DPAD_UP)
        }
    }
}
