/*
 * Makes one classic RFCOMM connection attempt and then blocks in the read loop for as long as the
 * link lasts. It goes ahead only if the device's cached UUIDs include the manager's SPP UUID. It
 * then connects the socket, runs the handshake, sets the read buffer size and hands the input
 * stream to readLoop. Along the way it updates the manager's connectionState and socket fields and
 * reports progress to the connection listener. The socket it opens is closed and the field cleared
 * in finally, on every path.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import app.attachment.LogFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import kotlin.text.StringsKt;

public final class ConnectRunnable implements Runnable {
    public final BtClassicManager classic;
    public final BluetoothDevice device;

    public ConnectRunnable(BtClassicManager classic, BluetoothDevice device) {
        this.classic = classic;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothSocket socket = null;
        try {
            classic.connectionState = BluetoothProfile.STATE_CONNECTING;
            classic.getConnectionObserver().onConnecting();
            LogFile.logInfo("BtClassicManager", "connecting to " + device.getName());
            // getUuids returns the cached service UUIDs and may be null, which is then treated as
            // an incompatible device.
            if (device.getUuids() != null && toUuidList(device.getUuids()).contains(classic.getSppUuid())) {
                LogFile.logInfo("BtClassicManager", "creating secure rfcomm socket");
                socket = device.createRfcommSocketToServiceRecord(classic.getSppUuid());
                classic.socket = socket;
                LogFile.logInfo("BtClassicManager", "rfcomm socket created");
                // Blocks until the link is up or the attempt fails with an exception.
                socket.connect();
                LogFile.logInfo("BtClassicManager", "rfcomm socket connected");
                // Set to connected before the handshake, so if the handshake throws, the catch
                // reports onConnectionLost.
                classic.connectionState = BluetoothProfile.STATE_CONNECTED;
                classic.getConnectionObserver().onConnected();
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                LogFile.logInfo("BtClassicManager", "establishing connection with handshake");
                boolean success = classic.handshake(input, output);
                if (success) {
                    LogFile.logInfo("BtClassicManager", "connection established");
                    String name = device.getName();
                    // A null device name is stored as an empty string.
                    HeadsetAudioManager.setDeviceName(name != null ? name : "");
                    classic.getConnectionObserver().onConnectionEstablished();
                    LogFile.logInfo("BtClassicManager", "listen started");
                    String deviceName = device.getName();
                    // 6 when the device name contains "Silenta" (ignoring case), otherwise
                    // 8. It must be set before readLoop starts.
                    classic.readBufferSize = deviceName != null && StringsKt.contains(deviceName, "Silenta", true) ? 6 : 8;
                    // Blocks until reading ends. A normal return falls through to finally, which
                    // closes the socket.
                    classic.readLoop(input, device);
                } else {
                    LogFile.logError("BtClassicManager", "handshake failed");
                    classic.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    classic.getConnectionObserver().onConnectionLost();
                }
            } else {
                LogFile.logInfo("BtClassicManager", "device " + device.getName() + " is not compatible");
                classic.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                classic.getConnectionObserver().onIncompatibleDevice();
            }
        } catch (Exception exception) {
            LogFile.log(android.util.Log.ERROR, "BtClassicManager", "connection error", exception);
            LogFile.logInfo("BtClassicManager", "is forced: " + classic.connectionState);
            BluetoothSocket currentSocket = classic.socket;
            // Closes the socket held by the manager. The finally block below then closes the local
            // socket too, which is usually the same one.
            if (currentSocket != null) closeSocket(currentSocket);
            classic.socket = null;
            // A failure while disconnected or disconnecting reports onDisconnected. A failure while
            // connecting or connected reports onConnectionLost.
            if(classic.connectionState == BluetoothProfile.STATE_DISCONNECTED || classic.connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                classic.getConnectionObserver().onDisconnected();
            } else {
                classic.getConnectionObserver().onConnectionLost();
            }
            // Whatever the outcome, the state is left disconnected once an exception has been
            // handled.
            classic.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        } finally {
            // release
            LogFile.logInfo("BtClassicManager", "socket closed");
            // Runs after success, failure or a read loop that returned, so the manager never keeps
            // a closed socket.
            if (socket != null) {
                closeSocket(socket);
                classic.socket = null;
            } else {
                classic.socket = null;
            }
        }
    }

    /**
     * Converts to plain UUIDs so that contains compares by UUID value.
     */
    private static ArrayList<UUID> toUuidList(ParcelUuid[] uuids) {
        ArrayList<UUID> list = new ArrayList<>(uuids.length);
        for (ParcelUuid uuid : uuids) {
            list.add(uuid.getUuid());
        }
        return list;
    }

    /**
     * Turns an IOException into a RuntimeException, so a failed close in finally propagates out of
     * run.
     */
    private static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
