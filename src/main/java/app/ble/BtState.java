package app.ble;

/**
 * Address of the classic PTT accessory while its serial link is up, empty otherwise.
 */
public final class BtState {
    public static String connectedDevice = "";
}
