/*
 * Routes headset audio over Bluetooth SCO and reacts to system Bluetooth broadcasts. The
 * constructor registers the instance for SCO state, ACL connect and disconnect, and adapter state
 * broadcasts, and starts in DISCONNECTED. startAudio picks an audio mode, starts SCO and arms a
 * five-second timer. If no SCO connection arrives in that time, the state becomes TIMEOUT, SCO is
 * stopped without clearing the connecting flag, and a retry runs three seconds later. onReceive
 * updates state from SCO broadcasts and reports it to the callback, cast to PTTService. The
 * connecting flag, shared by the timer, retries and receiver, keeps retries going until a full
 * stop or the adapter turning off clears it.
 */
package app.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import app.attachment.LogFile
import com.dornefen.ptt.PTTService

class HeadsetAudioManager(
	@JvmField
	val context: Context,
	private val callback: Callback
) : BroadcastReceiver() {
	enum class ConnectionState {
		CONNECTED,
		DISCONNECTED,
		TIMEOUT
	}
	companion object {
		@JvmStatic
		var deviceName = ""
	}
	@JvmField
	var state: ConnectionState
	private var timeoutTimer: CountDownTimer? = null
	/**
	 * Set by startAudio and cleared by stopAudio(true) or the adapter turning off; the timer and
	 * delayed retries act only while it is true.
	 */
	private var connecting: Boolean = false
	private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
	private val intentFilter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).apply {
		addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
		addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
		addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
	}

	init {
		LogFile.logInfo("HeadsetAudio", "resume audio")
		try {
			// A failed registration is only logged, so the instance is still built but receives no
			// broadcasts.
			context.registerReceiver(this, intentFilter)
		} catch (e: Exception) {
			LogFile.log(Log.ERROR, "HeadsetAudio", "error", e)
		}
		state = ConnectionState.DISCONNECTED
	}

	/**
	 * Matches Build.MODEL without regard to case; a match keeps Silenta builds on MODE_IN_CALL and
	 * suppresses the TIMEOUT callback.
	 */
	private fun isSpecialModel(): Boolean {
		return Build.MODEL.equals("PSM01E", true) ||
			Build.MODEL.equals("RG725", true)
	}

	fun startAudio() {
		// The full stop clears connecting and cancels the old timer before connecting is set again
		// below.
		if (state == ConnectionState.CONNECTED) {
			stopAudio(true)
		}
		connecting = true
		// Silenta builds use communication mode unless the device model is one of the special ones
		val mode =
			if (deviceName.contains("Silenta") && !isSpecialModel())
				AudioManager.MODE_IN_COMMUNICATION
			else
				AudioManager.MODE_IN_CALL
		audioManager.mode = mode
		audioManager.startBluetoothSco()
		// Cancelling first leaves only one pending timeout at a time.
		timeoutTimer?.cancel()
		// Runs 5000 ms with a tick every 1000 ms, so it logs about five waiting lines before
		// onFinish.
		timeoutTimer = object : CountDownTimer(5000, 1000) {
			override fun onFinish() {
				if (connecting) {
					state = ConnectionState.TIMEOUT
					if (deviceName.contains("Silenta") && !isSpecialModel())
						(callback as PTTService).onAudioStateChanged(state)
					LogFile.logError("HeadsetAudio", "Error to connect audio ${audioManager.mode}")
					// A partial stop keeps connecting true, so the retry three seconds later still
					// calls startAudio unless a full stop happens first.
					stopAudio(false)
					Handler().postDelayed({
						LogFile.logInfo("HeadsetAudio", "retry connect audio")
						if (connecting)
							startAudio()
					}, 3000)
				}
			}

			override fun onTick(millisUntilFinished: Long) {
				LogFile.logInfo("HeadsetAudio", "waiting for audio to response")
			}
		}.apply { start() }
		LogFile.logInfo("HeadsetAudio", "start, mode ${audioManager.mode}")
	}

	/**
	 * Label 0 retries startAudio while connecting; label 1 starts a scan when a repository exists
	 * and is not connected; any other label throws.
	 */
	private class RetryTask(private val label: Int, private val holder: Any, private val intent: Intent?): Runnable {
		override fun run() {
			when (label) {
				0 -> {
					LogFile.logInfo("HeadsetAudio", "retry connect audio")
					val parent = holder as HeadsetAudioManager
					if (parent.connecting)
						parent.startAudio()
				}
				1 -> {
					LogFile.logInfo("HeadsetAudio", "new device connected, scanning...")
					val parent = holder as HeadsetAudioManager
					val callback = parent.callback as PTTService
					PTTService.bluetoothRepository?.let { repo ->
						if (!repo.connection.isConnected())
							callback.startScan()
					}
				}
				else -> throw NullPointerException()
			}
		}
	}

	/**
	 * Only a full stop resets the mode to normal, clears the SCO flag and connecting, and cancels
	 * the timer; a partial stop just stops SCO.
	 */
	fun stopAudio(full: Boolean = true) {
		LogFile.logInfo("HeadsetAudio", "stopping audio $full")
		if (full) {
			connecting = false
			timeoutTimer?.cancel()
			audioManager.mode = AudioManager.MODE_NORMAL
			audioManager.isBluetoothScoOn = false
		}
		audioManager.stopBluetoothSco()
		LogFile.logInfo("HeadsetAudio", "stop, mode ${audioManager.mode}")
	}

	override fun onReceive(context: Context, intent: Intent?) {
		// Skips the sticky broadcast replayed at registration, so the state current at that moment
		// triggers no callback or retry.
		if (isInitialStickyBroadcast()) return
		intent?.let {
			when (it.action) {
				AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
					// The default of -1 means the extra is missing, which the -1 branch treats as
					// an error.
					when (it.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
						AudioManager.SCO_AUDIO_STATE_CONNECTING -> LogFile.logInfo("HeadsetAudio", "connecting sco, mode ${audioManager.mode}")
						AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
							LogFile.logInfo("HeadsetAudio", "connected sco, mode ${audioManager.mode}")
							state = ConnectionState.CONNECTED
							(callback as PTTService).onAudioStateChanged(state)
							timeoutTimer?.cancel()
							audioManager.isBluetoothScoOn = true
						}
						AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
							LogFile.logInfo("HeadsetAudio", "disconnected sco, mode ${audioManager.mode}")
							state = ConnectionState.DISCONNECTED
							(callback as PTTService).onAudioStateChanged(state)
							timeoutTimer?.cancel()
							// In ringtone mode the handler returns with no retry and leaves the
							// SCO flag as it is.
							if (audioManager.mode == AudioManager.MODE_RINGTONE)
								return
							if (connecting) {
								LogFile.logInfo("HeadsetAudio", "retry connection...")
								stopAudio(false)
								// Same three-second retry as the timeout path; the task rechecks
								// connecting when it runs.
								Handler().postDelayed(RetryTask(0, this, it), 3000)
							} else {
								audioManager.isBluetoothScoOn = false
							}
						}
						-1 -> {
							LogFile.logInfo("HeadsetAudio", "error sco")
							state = ConnectionState.DISCONNECTED
							(callback as PTTService).onAudioStateChanged(state)
							timeoutTimer?.cancel()
						}
						else -> LogFile.logInfo("HeadsetAudio", "unknown sco")
					}
				}
				BluetoothDevice.ACTION_ACL_CONNECTED -> {
					// Waits five seconds after a device link comes up before checking whether a
					// scan is needed.
					Handler().postDelayed(RetryTask(1, this, it), 5000)
				}
				BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
					LogFile.logInfo("HeadsetAudio", "ACTION_ACL_DISCONNECTED")
					audioManager.isBluetoothScoOn = false
					stopAudio(true)
				}
				BluetoothAdapter.ACTION_STATE_CHANGED -> {
					when (it.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
						// Clearing connecting here stops any pending timeout or retry from
						// restarting audio.
						BluetoothAdapter.STATE_TURNING_OFF -> connecting = false
						BluetoothAdapter.STATE_OFF -> {
							LogFile.logInfo("HeadsetAudio", "BluetoothAdapter.STATE_OFF")
							stopAudio(true)
							// From API 18 on, PTT is also disabled and the repository is
							// disconnected and reset.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								PTTService.bluetoothRepository?.run {
									setPttEnabled(false)
									connection.disconnect()
									reset()
								}
							}
						}
						else -> LogFile.logInfo("HeadsetAudio", "bluetooth changed: ${it.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)}")
					}
				}
				else -> LogFile.logInfo("HeadsetAudio", "action received: ${it.action}")
			}
		}
	}

	interface Callback
}
