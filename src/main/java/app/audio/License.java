/*
 * Loads the license asset once into one shared instance and looks up a matching license for this
 * device through native calls. init checks an on/off setting, loads the asset, fills licenseCode
 * and mccMnc from settings or the SIM, then returns the raw findLicense code. validate reruns
 * findLicense and turns its code into 1, 2 or 3. init, validate, ensureLoaded and getInstance are
 * synchronized on the class, and getPartner locks the same monitor.
 */
package app.audio;

import android.content.Context;

import app.attachment.AppLog;
import app.attachment.TelephonyHelper;
import app.attachment.PhoneState;

import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.goptt.ptt.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contains the license information
 */

public final class License extends PttpLicense {
    /**
     * User-facing messages filled by validate and ensureLoaded on failure; nothing in this class
     * clears them, so they keep the last values set.
     */
    public static String errorMessage = "";
    public static String errorMessageAlt = "";
    public static String licenseCode = "";
    public static String mccMnc = "";

    public static License instance;

    public License(InputStream stream) throws IOException {
        super(readLicenseBytes(stream));
    }

    /**
     * Sizes the buffer from available() and fills it with one read call; failures are logged, not
     * thrown, so a failed available() yields an empty buffer.
     */
    private static byte[] readLicenseBytes(InputStream stream) {
        int size = 0;
        byte[] buffer = null;
        try {
            size = stream.available();
        } catch (IOException e) {
            AppLog.logError("License", "Failed to open license file");
        }
        buffer = new byte[size];
        try {
            stream.read(buffer);
        } catch (IOException e) {
            AppLog.logError("License", "Failed to read license file");
        }
        return buffer;
    }

    public static synchronized int validate(String deviceId, Context context) {
        int ret = 0;
        if(instance == null) {
            return 3;
        }
        ret = findLicense(deviceId);
        // Maps findLicense codes: 1 expired and 4 invalid give 2 with messages set, 2 and 3 give 3
        // with messages untouched, and any other code counts as valid and gives 1.
        switch (ret) {
            case 1:
                AppLog.logWarn("License", "Expired license");
                errorMessage = context.getString(R.string.LicenseExpired);
                errorMessageAlt = context.getString(R.string.LicenseInvalid);
                return 2;
            case 4:
                AppLog.logWarn("License", "Problem with license file");
                errorMessage = context.getString(R.string.LicenseInvalid);
                errorMessageAlt = context.getString(R.string.LicenseInvalid);
                return 2;
            case 2:
            case 3:
                AppLog.logWarn("License", "License not found");
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Init the license according to settings
     * @return Init operation result
     * @details Possible results:
     * 1 - expired
     * 2, 3 - not found
     * 4 - invalid
     */
    public static synchronized int init(PttpSettings settings, Context context) {
        // When boolean setting 0 is false, init returns 3 without loading the asset or reading
        // settings.
        if(!settings.getBool(0)) {
            return 3;
        }
        TelephonyHelper telephonyHelper = new TelephonyHelper(context);
        if (!ensureLoaded(context)) {
            return 3;
        }
        // Reset to default values
        licenseCode = "";
        mccMnc = "";
        String deviceId = telephonyHelper.getDeviceId(context);
        // Apply settings
        loadSettings(settings, telephonyHelper);
        return findLicense(deviceId);
    }

    /**
     * Each step runs only while the result is still 2 or 3, the not-found codes, and the code step
     * also needs a non-empty licenseCode. Example: licenseCode "default" with an empty mccMnc
     * calls findDefault; if that returns 2, the IMEI lookup runs, and the network step is skipped
     * because mccMnc is empty.
     */
    public static int findLicense(String imei) {
        int result = 3;

        // Try find by code
        if (licenseCode != null && !licenseCode.isEmpty()) {
            // With mccMnc set, the code is looked up together with it; the value "default" selects
            // findDefault only when mccMnc is empty.
            if (!mccMnc .isEmpty()) {
                PttpLicense license = getInstance();
                result = PttpModuleJNI.PttpLicense_findByCode__SWIG_0(license.swigCPtr, license, licenseCode, mccMnc);
            } else if (licenseCode.equals("default")) {
                PttpLicense license = getInstance();
                result = PttpModuleJNI.PttpLicense_findDefault(license.swigCPtr, license);
            } else {
                PttpLicense license = getInstance();
                result = PttpModuleJNI.PttpLicense_findByCode__SWIG_1(license.swigCPtr, license, licenseCode);
            }
        }

        // Try find by IMEI if code is not specified or not found
        if (result == 3 || result == 2) {
            PttpLicense license = getInstance();
            result = PttpModuleJNI.PttpLicense_findByImei(license.swigCPtr, license, imei);
        }

        // Try find by network if imey is not specified or not found
        if ((result == 3 || result == 2) && !mccMnc.isEmpty()) {
            PttpLicense license = getInstance();
            result = PttpModuleJNI.PttpLicense_findByMccMnc__SWIG_1(license.swigCPtr, license, mccMnc);
        }

        return result;
    }

    public static synchronized License getInstance() {
        return instance;
    }

    /**
     * Reads settings 19 and 20 into licenseCode and mccMnc; only when both are empty and the SIM
     * is ready does mccMnc come from the SIM operator, written back to setting 20 so later loads
     * read it directly.
     */
    public static void loadSettings(PttpSettings settings, TelephonyHelper telephonyHelper) {
        licenseCode = settings.getString(19);
        mccMnc = settings.getString(20);
        if (licenseCode.isEmpty() && mccMnc.isEmpty() && PhoneState.isSimReady(telephonyHelper)) {
            // settings file has no licenseCode or MCC/MNC so extract from SIM info and write into settings
            mccMnc = telephonyHelper.getSimOperator();
            PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings, 20, mccMnc);
        }
    }

    /**
     * Loads at most once: a later call returns true without reopening the asset. A missing asset
     * sets both messages and returns false; an IOException from the constructor propagates
     * unchecked.
     */
    public static synchronized boolean ensureLoaded(Context context) {
        if (instance != null) {
            return true;
        }

        InputStream inputStream;
        try {
            inputStream = context.getResources().getAssets().open("license.dat");
        } catch (IOException e) {
            AppLog.logError("License", "Failed to get license file asset");
            errorMessage = context.getString(R.string.LicenseInvalid);
            errorMessageAlt = context.getString(R.string.LicenseInvalid);
            return false;
        }

        try {
            instance = new License(inputStream);
        } catch (IOException e) {
            // Rethrows the original IOException itself, not a wrapper; the throw keyword only
            // satisfies the compiler, as rethrowUnchecked never returns.
            throw License.<RuntimeException>rethrowUnchecked(e);
        }
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception is thrown as is.
        throw (T) thrown;
    }

    /**
     * Falls back to the default partner when the native name is null or not a key of the partners
     * map.
     */
    public PartnerInfo getPartner() {
        synchronized (License.class) {
            PartnerInfo partner = PartnerInfo.defaultPartner;
            String partnerName = PttpModuleJNI.PttpLicense_getPartnerName(swigCPtr, this);
            if (partnerName != null) {
                partner = PartnerInfo.partners.get(partnerName);
                if (partner == null) {
                    AppLog.logWarn("License", "Partner " +partnerName + " not found, loading default");
                    partner = PartnerInfo.defaultPartner;
                }
            }
            return partner;
        }
    }

}
