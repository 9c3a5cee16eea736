package app.ble;

/**
 * Link state callbacks from BleManager and BtClassicManager; BluetoothRepository turns each into
 * its ConnectionState.
 */
public interface ConnectionListener {
    void onFailToConnect();

    void onConnecting();

    void onDisconnecting();

    void onReady();

    void onConnected();

    void onDisconnected();

    void onConnectionLost();

    /** The classic link passed its handshake: the accessory is ready. */
    void onConnectionEstablished();

    /** The classic device does not offer the serial port profile. */
    void onIncompatibleDevice();
}
