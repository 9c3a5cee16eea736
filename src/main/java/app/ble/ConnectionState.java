/*
 * States the repository records, and RETRY_FAILED replaces DISCONNECTED after three counted
 * disconnects.
 */
package app.ble;

/**
 * Connection States.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    FAIL_TO_CONNECT,
    DISCONNECTING,
    DISCONNECTED,
    NO_RESPONSE,
    READY,
    SCAN_TIMEOUT,
    RETRY_FAILED
}
