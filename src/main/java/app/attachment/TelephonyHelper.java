package app.attachment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The phone's identity and SIM as the licence lookup uses them.
 */
public class TelephonyHelper {
    public final TelephonyManager telephonyManager;

    public TelephonyHelper(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The IMEI/MEID. Where the system withholds it from apps, the Android id of this device stands
     * in.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId(Context context) {
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * MCC+MNC of the SIM's operator, e.g. "21401".
     */
    public String getSimOperator() {
        return telephonyManager.getSimOperator();
    }
}
