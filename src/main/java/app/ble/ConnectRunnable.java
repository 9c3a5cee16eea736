package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import app.attachment.LogFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import kotlin.text.StringsKt;

/**
 * Runs one classic connection attempt to the end, including readLoop, so it occupies its thread
 * for the whole life of the connection.
 */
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
            // States: 0 disconnected, 1 connecting, 2 connected. The catch below also treats 3
            // like 0.
            classic.connectionState = 1; // connecting
            classic.getConnectionObserver().onConnecting();
            LogFile.logInfo("BtClassicManager", "connecting to " + device.getName());
            // Only the cached UUIDs are checked. When getUuids() returns null, the device is
            // reported as incompatible without connecting.
            if (device.getUuids() != null && toUuidList(device.getUuids()).contains(classic.getSppUuid())) {
                LogFile.logInfo("BtClassicManager", "creating secure rfcomm socket");
                socket = device.createRfcommSocketToServiceRecord(classic.getSppUuid());
                // Stored before connect() so the catch block can close it through classic.socket
                // as well.
                classic.socket = socket;
                LogFile.logInfo("BtClassicManager", "rfcomm socket created");
                socket.connect();
                LogFile.logInfo("BtClassicManager", "rfcomm socket connected");
                classic.connectionState = 2; // connected
                classic.getConnectionObserver().onConnected();
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                LogFile.logInfo("BtClassicManager", "establishing connection with handshake");
                boolean success = classic.handshake(input, output);
                if (success) {
                    LogFile.logInfo("BtClassicManager", "connection established");
                    String name = device.getName();
                    HeadsetAudioManager.setDeviceName(name != null ? name : "");
                    classic.getConnectionObserver().onConnectionEstablished();
                    LogFile.logInfo("BtClassicManager", "listen started");
                    String deviceName = device.getName();
                    // 6 when the device name contains "Silenta" (ignoring case), otherwise
                    // 8. It must be set before readLoop starts.
                    classic.readBufferSize = deviceName != null && StringsKt.contains(deviceName, "Silenta", true) ? 6 : 8;
                    classic.readLoop(input, device);
                } else {
                    LogFile.logError("BtClassicManager", "handshake failed");
                    classic.connectionState = 0; // disconnected
                    classic.getConnectionObserver().onConnectionLost();
                }
            } else {
                LogFile.logInfo("BtClassicManager", "device " + device.getName() + " is not compatible");
                classic.connectionState = 0; // disconnected
                classic.getConnectionObserver().onIncompatibleDevice();
            }
        } catch (Exception exception) {
            LogFile.log(android.util.Log.ERROR, "BtClassicManager", "connection error", exception);
            LogFile.logInfo("BtClassicManager", "is forced: " + classic.connectionState);
            BluetoothSocket currentSocket = classic.socket;
            if (currentSocket != null) closeSocket(currentSocket);
            classic.socket = null;
            // State 0 or 3 at failure reports onDisconnected. A failure while connecting or
            // connected (1 or 2) reports onConnectionLost.
            if(classic.connectionState == 0 || classic.connectionState == 3) {
                classic.getConnectionObserver().onDisconnected();
            } else {
                classic.getConnectionObserver().onConnectionLost();
            }
            classic.connectionState = 0; // disconnected
        } finally {
            // release
            LogFile.logInfo("BtClassicManager", "socket closed");
            // Runs after both success and the catch. In the catch case the same socket is closed a
            // second time, and classic.socket always ends up null.
            if (socket != null) {
                closeSocket(socket);
                classic.socket = null;
            } else {
                classic.socket = null;
            }
        }
    }

    /**
     * An empty array gives an empty list, which never contains the SPP UUID.
     */
    private static ArrayList<UUID> toUuidList(ParcelUuid[] uuids) {
        ArrayList<UUID> list = new ArrayList<>(uuids.length);
        for (ParcelUuid uuid : uuids) {
            list.add(uuid.getUuid());
        }
        return list;
    }

    private static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
