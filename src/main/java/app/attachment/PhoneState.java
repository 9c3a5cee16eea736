package app.attachment;

import android.telephony.TelephonyManager;

/**
 * State of the phone side: the SIM, and whether a GSM call put PTT on hold.
 */
public final class PhoneState {
    /**
     * Set while a GSM call is taking place during a PTT session, so the session resumes when the
     * call ends.
     */
    public static boolean callOnHoldRequested;

    public static boolean isSimReady(TelephonyHelper telephonyHelper) {
        return telephonyHelper.telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
