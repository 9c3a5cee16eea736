/*
 * Manages a classic Bluetooth link to a push-to-talk accessory. connect() starts a handler thread
 * that runs ConnectRunnable, and handshake() checks the device with a fixed byte exchange.
 * readLoop() turns incoming ASCII text into a Mode and passes it to the ClickEventListener. The
 * running flag ties the pieces together: connect() sets it, readLoop() checks it on each pass, and
 * disconnect() clears it before closing the socket and quitting the thread. connectionState moves
 * from its current value through DISCONNECTING to DISCONNECTED.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import app.attachment.LogFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.UUID

@SuppressLint("MissingPermission")
class BtClassicManager(
    val connectionObserver: ConnectionListener,
    private val clickEvents: ClickEventHandler.ClickEventListener
) {

    /**
     * Created in connect() and quit in disconnect(); a second connect() without a disconnect()
     * replaces the reference to the first thread.
     */
    private var handlerThread: HandlerThread? = null
    /**
     * Volatile because other threads read it; disconnect() sets DISCONNECTED and notifies only if
     * the state was not already DISCONNECTED.
     */
    @JvmField
    @Volatile
    var connectionState = BluetoothProfile.STATE_DISCONNECTED
    private var device: BluetoothDevice? = null
    @JvmField
    var socket: BluetoothSocket? = null
    private var pressed = false
    /**
     * Set on a start event and cleared on a release, so holding the button sends
     * pttPressedStartRec once, not once per repeated press message.
     */
    @Volatile
    private var pttActive = false
    /**
     * Loop condition of readLoop; connect() sets it to true and disconnect() sets it to false, so
     * the loop ends after its current read.
     */
    private var running = false
    /**
     * When false, readLoop still reads and classifies commands but sends no events.
     */
    @JvmField
    var enabled = true
    /**
     * Number of bytes per read; on "Silenta" devices each pass waits for exactly this many bytes.
     */
    @JvmField
    var readBufferSize = 8 // Default value for buffer size

    private enum class Mode {
        PTT_RELEASED_STOP_REC,
        PTT_PRESSED_START_REC,
        PTT_BUTTON1_PRESSED_STOP_REC,
        PTT_BUTTON2_PRESSED,
        PTT_SOS_PRESSED,
        UNKNOWN
    }

    companion object {
        private const val TAG = "BtClassicManager"
        @JvmStatic
        val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
        private val handshakeRequest = byteArrayOf(0xD8.toByte(), 0xFA.toByte(), 0x37, 0x56)
        private val handshakeResponse = byteArrayOf(0x02, 0xB1.toByte(), 0x75, 0x4B)
        private val handshakeAck = byteArrayOf(0x75, 0x4B, 0x02, 0xB1.toByte())
    }

    /**
     * Returns true at once for devices whose name contains "Silenta". Otherwise it writes the
     * request, reads a response of the same length, compares it byte by byte and then sends the
     * ack. It returns false on a short read, any mismatched byte or an IOException.
     */
    fun handshake(inputStream: InputStream, outputStream: OutputStream): Boolean {
        try {
            if (device?.name?.contains("Silenta", true) == true) {
                return true
            }
            LogFile.logInfo(TAG, "write handshake request")
            outputStream.writeWithTimeout(handshakeRequest, 500)
            outputStream.flush()
            LogFile.logInfo(TAG, "write handshake request finished")
            val data = ByteArray(handshakeResponse.size)
            LogFile.logInfo(TAG, "waiting handshake request response")
            val read = inputStream.readWithTimeout(data, 0, data.size, 500)
            // No answer or a short one leaves the device unverified.
            if (read < data.size) {
                return false
            }
            // Here read equals data.size, so every response byte is compared.
            for (i in 0 until read) {
                if (data[i] != handshakeResponse[i]) {
                    return false
                }
            }
            LogFile.logInfo(TAG, "write handshake ack")
            outputStream.writeWithTimeout(handshakeAck, 500)
            outputStream.flush()
            LogFile.logInfo(TAG, "write handshake ack finished")
            return true
        } catch (e: IOException) {
            return false
        }
    }

    @Throws(IOException::class)
    fun readLoop(
        inputStream: InputStream,
        device: BluetoothDevice
    ) {
        while (running) {
            val line = ByteArray(readBufferSize) // Use the dynamic buffer size
            // The "Silenta" path fills the whole buffer. With a size of 8, a 6-byte message waits
            // for 2 more bytes. Other devices return whatever has arrived, up to the buffer size.
            val read = if (device.name?.contains("Silenta", true) == true) {
                for (i in line.indices) {
                    val b = inputStream.read()
                    if (b < 0) throw IOException("end of stream")
                    line[i] = b.toByte()
                }
                // Always assume data was read when buffer size is expected
                line.size
            } else {
                inputStream.read(line)
            }
            if (read < 0) {
                throw IOException("end of stream")
            }
            val action = String(line, 0, read, Charset.forName("US-ASCII"))
            LogFile.logInfo(TAG, "action: $action")
            // The first matching branch wins. The named "+PTT…" forms come first, then a leading
            // "0" or "1", then any "B" or "A" anywhere, in either case. So text containing both
            // letters counts as a release, and "+PTTB1=P" never reaches the "B" rule.
            val mode = when {
                (action.contains("+PTT=R", true) || action.contains("+PTTS=R", true)) -> Mode.PTT_RELEASED_STOP_REC
                (action.contains("+PTT=P", true) || action.contains("+PTTS=P", true)) -> Mode.PTT_PRESSED_START_REC
                (action.contains("+PTTB1=P", true)) -> Mode.PTT_BUTTON1_PRESSED_STOP_REC
                (action.contains("+PTTB2=P", true)) -> Mode.PTT_BUTTON2_PRESSED
                (action.contains("+PTTE=P", true)) -> Mode.PTT_SOS_PRESSED
                (action.startsWith("0", true)) -> Mode.PTT_RELEASED_STOP_REC
                (action.startsWith("1", true)) -> Mode.PTT_PRESSED_START_REC
                (action.contains("B", true)) -> Mode.PTT_RELEASED_STOP_REC
                (action.contains("A", true)) -> Mode.PTT_PRESSED_START_REC
                else -> {
                    pressed = !pressed
                    LogFile.logError(TAG, "unknown command: $action, workaround disabled, pressed = $pressed")
                    Mode.UNKNOWN
                }
            }
            // Clears out the bytes left after an unrecognised command, so the next pass starts on
            // new input.
            if (mode == Mode.UNKNOWN) {
                // drop whatever is still buffered after an unrecognised command
                val stackedActions = ByteArray(inputStream.available())
                inputStream.read(stackedActions)
            }
            if (enabled) {
                when (mode) {
                    // A release always sends pttReleasedStopRec, even when no start was sent
                    // before it.
                    Mode.PTT_RELEASED_STOP_REC -> {
                        pttActive = false
                        clickEvents.pttReleasedStopRec()
                    }
                    Mode.PTT_PRESSED_START_REC -> {
                        if (!pttActive) {
                            pttActive = true
                            clickEvents.pttPressedStartRec()
                        }
                    }
                    Mode.PTT_BUTTON1_PRESSED_STOP_REC -> clickEvents.ptt1PressedStopRec()
                    Mode.PTT_BUTTON2_PRESSED -> clickEvents.ptt2Pressed()
                    Mode.PTT_SOS_PRESSED -> clickEvents.pttSosPressed()
                    Mode.UNKNOWN -> LogFile.logError(TAG, "Unknown action")
                }
            }
        }
    }

    /**
     * Runs a ConnectRunnable for the device on a new handler thread, which the runnable occupies
     * for the life of the link; disconnect() quits that thread.
     */
    fun connect(device: BluetoothDevice) {
        // The device is stored so handshake() can check its name. running is set before posting,
        // so readLoop does not exit at once.
        this.device = device
        running = true
        val thread = HandlerThread(TAG).also { it.start() }
        handlerThread = thread
        Handler(thread.looper).post(ConnectRunnable(this, device))
    }

    fun disconnect(notify: Boolean) {
        // Cleared first, before any teardown step can throw.
        BtState.connectedDevice = ""
        try {
            LogFile.logInfo(TAG, "disconnecting...")
            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = BluetoothProfile.STATE_DISCONNECTING
            }
            running = false
            // Closing the socket also ends a read that is blocked on it, which surfaces as an
            // IOException in readLoop.
            socket?.close()
            socket = null
            // The loop's thread is interrupted before its looper is quit. Both quit calls go
            // through null-safe calls, so disconnecting when never connected only updates the
            // state.
            handlerThread?.looper?.thread?.interrupt()
            handlerThread?.looper?.quit()
            handlerThread?.quit()
        } catch (ex: Exception) {
            LogFile.log(Log.ERROR, TAG, "disconnect error", ex)
        } finally {
            // DISCONNECTED is set, and the observer told, whether or not teardown throws.
            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = BluetoothProfile.STATE_DISCONNECTED
                // With notify set to false, the state still changes but the observer hears
                // nothing. Repeated calls notify at most once, because the state is already
                // DISCONNECTED.
                if (notify) {
                    connectionObserver.onDisconnected()
                }
            }
        }
    }


    /**
     * Blocks the calling thread in runBlocking until the write job ends or withTimeout throws
     * TimeoutCancellationException.
     */
    private fun OutputStream.writeWithTimeout(buffer: ByteArray, timeoutMs: Long) {
        runBlocking {
            val job = launch {
                return@launch write(buffer)
            }
            withTimeout(timeMillis = timeoutMs) { job.join() }
        }
    }

    /**
     * Returns the count from InputStream.read, which is -1 at end of stream. If the time runs out,
     * withTimeout throws TimeoutCancellationException rather than returning a value.
     */
    private fun InputStream.readWithTimeout(buffer: ByteArray, offset: Int, length: Int, timeoutMs: Long): Int {
        return runBlocking {
            // Read on an IO thread outside this scope, so the timeout fires while read blocks.
            val job = CoroutineScope(Dispatchers.IO).async {
                read(buffer, offset, length)
            }
            withTimeout(timeMillis = timeoutMs) { job.await() }
        }
    }
}
