/*
 * Stores the PTT client's settings in one private SharedPreferences file and upgrades older stored
 * data on first use. getInstance builds a single shared instance and, when the stored
 * PREFERENCES_VERSION is not 17, runs each migration step above that version in one editor batch
 * and commits it. Setters stage values through a CheckingEditor that skips writes equal to what is
 * stored, getters read the file directly with fixed defaults, and getPttButtonKeyCode picks a key
 * from the device model. Because getters read the stored file, a staged value is seen by no getter
 * until commitPreferences runs.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import app.attachment.AppLog;
import app.attachment.DeviceList;

import com.dornefen.ptt.pttp;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps the private "DornefenPTT" preferences file. Setters only stage values in the shared editor;
 * nothing is stored until commitPreferences runs.
 */
public class PttPreferences {
    public SharedPreferences prefs;
    /**
     * Shared by every setter and by the migration, so staged changes from both go out together on
     * the next commit.
     */
    public Editor editor;

    /**
     * Created once by getInstance; the Context passed on any later call is ignored.
     */
    public static PttPreferences instance;

    public PttPreferences(Context context) {
        this.prefs = context.getSharedPreferences("DornefenPTT", Context.MODE_PRIVATE);
        // Every put goes through CheckingEditor, so a value equal to the stored one is not
        // staged unless the key already has a change staged.
        this.editor = new CheckingEditor(prefs);
    }

    public static PttPreferences getInstance(Context context) {
        int storedVersion;

        if (instance == null) {
            instance = new PttPreferences(context);

            // Migrate stored preferences up to version 17
            storedVersion = instance.prefs.getInt("PREFERENCES_VERSION", 0);
            // Steps are cumulative: a stored version of 5, for instance, skips the blocks for
            // versions below 2 through 5 and runs every block from 6 up to 17, while a fresh
            // install reads 0 and runs them all. A stored version above 17 runs no step but is
            // still rewritten as 17.
            if (storedVersion != 17) {
                // Because puts go through CheckingEditor, a timer already stored as 1000 is not
                // restaged here; a missing key is always written.
                if (storedVersion < 2) {
                    instance.editor.putInt("t10", 1000);
                    instance.editor.putInt("t11", 1000);
                }

                if (storedVersion < 3) {
                    instance.editor.putInt("jitter", 500);
                }

                // Only a stored proxy equal to that exact value is replaced, together with the
                // related server and bearer settings; any other proxy is kept.
                if (storedVersion < 4) {
                    if ("sip:192.168.123.5:5060".equals(instance.prefs.getString("proxy_uri", ""))) {
                        instance.editor.putString("proxy_uri", "sip:203.0.113.5:5060");
                        instance.editor.putString("xdms_url", "http://203.0.113.5:8080/");
                        instance.editor.putString("bearer_name", "");
                        instance.editor.putInt("bearer_type", 2);
                    }
                }

                if (storedVersion < 5) {
                    // Each remove is staged even when the key is not stored, since
                    // CheckingEditor.remove applies no equality check.
                    instance.editor.remove("WHF");
                    instance.editor.remove("maps_support");
                }

                if (storedVersion < 6) {
                    instance.editor.putBoolean("AUTOSTART", true);
                }

                // Converts the old boolean into an integer key mode, true giving 1 and false 0,
                // then drops the boolean key.
                if (storedVersion < 7) {
                    if (instance.prefs.getBoolean("WHF_PressOnce", false)) {
                        instance.editor.putInt("WHF_KeyMode", 1);
                    } else {
                        instance.editor.putInt("WHF_KeyMode", 0);
                    }
                    instance.editor.remove("WHF_PressOnce");
                }

                if (storedVersion < 8) {
                    instance.editor.remove("rtp_port_base");
                }

                if (storedVersion < 9) {
                    instance.editor.remove("keepalive");
                }

                if (storedVersion < 10) {
                    instance.editor.remove("SECURITY_ENABLE_PASSWORD");
                }

                if (storedVersion < 11) {
                    instance.editor.remove("rcs_content_server_uri");
                }

                // This stages WHF_KeyMode again after the version 7 block in the same batch, and
                // this later value is the one committed.
                if (storedVersion < 13) {
                    instance.editor.putInt("WHF_KeyMode", 1);
                }

                if (storedVersion < 14) {
                    instance.editor.remove("request_ignore_battery_optimizations");
                }

                if (storedVersion < 15) {
                    instance.editor.remove("PreemptButton");
                    instance.editor.remove("PreemptButtonSticky");
                }

                if (storedVersion < 16) {
                    instance.editor.remove("SECURITY_PASSWORD");
                    instance.editor.remove("SECURITY_CAP_MANAGE_SETTINGS");
                    instance.editor.remove("SECURITY_CAP_MANAGE_CONTACTS");
                    instance.editor.remove("SECURITY_CAP_MANAGE_GROUPS");
                    instance.editor.remove("SECURITY_CAP_EXIT_APP");
                    instance.editor.remove("rtp_port_upper_limit");
                    instance.editor.remove("KeyguardMode");
                    instance.editor.remove("PRESENCE_LOCATION");
                    instance.editor.remove("PRESENCE_LOCATION_INTERVAL_METERS");
                    instance.editor.remove("PRESENCE_LOCATION_INTERVAL_SECONDS");
                    instance.editor.remove("PRESENCE_LOCATION_INTERVAL_MIN_SECONDS");
                    instance.editor.remove("AMPLIFYVOLUME");
                }

                if (storedVersion < 17) {
                    instance.editor.remove("BluetoothAutoConnect");
                    instance.editor.remove("BluetoothLegacySupport");
                }

                // Stamped last so it goes out in the same batch as the steps; commitPreferences
                // only logs a failed commit, and since instance is already set, the migration does
                // not run again in this process.
                instance.editor.putInt("PREFERENCES_VERSION", 17);
                instance.commitPreferences();
            }
        }

        return instance;
    }

    public void setNickname(String nickname) {
        editor.putString("nickname", nickname);
    }

    public void setPassword(String password) {
        editor.putString("password", password);
    }

    /**
     * Like every Boolean setter here, the argument is unboxed for putBoolean, so passing null
     * throws NullPointerException.
     */
    public void setPresenceSupport(Boolean support) {
        editor.putBoolean("presence_support", support);
    }

    public void setProxyUri(String proxy_uri) {
        editor.putString("proxy_uri", proxy_uri);
    }

    public void setSipPort(int port) {
        editor.putInt("sip_port", port);
    }

    public void setSipTransport(int transport) {
        editor.putInt("sip_transport", transport);
    }

    public void setTimeout(int timeout) {
        editor.putInt("timeout", timeout);
    }

    /**
     * Alias that writes the same user_domain key as setUserDomain.
     */
    public void setDomain(String domain) {
        setUserDomain(domain);
    }

    public void setUserDomain(String user_domain) {
        editor.putString("user_domain", user_domain);
    }

    public void setUserName(String username) {
        editor.putString("user_name", username);
    }

    public void setXdmsUrl(String xdms_url) {
        editor.putString("xdms_url", xdms_url);
    }

    public void setAutoconnect(Boolean connect) {
        editor.putBoolean("AUTOCONNECT", connect);
    }

    public void setAutostart(Boolean start) {
        editor.putBoolean("AUTOSTART", start);
    }

    public void setBringToForeground(Boolean bringToForeground) {
        editor.putBoolean("BringToForeground", bringToForeground);
    }

    public void setFloorGrantedSound(Boolean sound) {
        editor.putBoolean("FloorGrantedSound", sound);
    }

    public void setFloorReleaseSound(Boolean sound) {
        editor.putBoolean("FloorReleaseSound", sound);
    }

    public void setFloorRevokeSound(Boolean sound) {
        editor.putBoolean("FloorRevokeSound", sound);
    }

    public void setFloorTakenSound(Boolean sound) {
        editor.putBoolean("FloorTakenSound", sound);
    }

    public void setIpab(Boolean support) {
        editor.putBoolean("IPAB", support);
    }

    public void setIsb(Boolean support) {
        editor.putBoolean("ISB", support);
    }

    /**
     * Alias that writes the same KEEPWAKEUPSCREEN key as setKeepWakeupScreen.
     */
    public void setKeepScreenOn(Boolean keepScreenOn) {
        setKeepWakeupScreen(keepScreenOn);
    }

    public void setKeepWakeupScreen(Boolean keepWakeupScreen) {
        editor.putBoolean("KEEPWAKEUPSCREEN", keepWakeupScreen);
    }

    public void setPresenceStatus(int status) {
        editor.putInt("PRESENCE_STATUS", status);
    }

    public void setPttButtonOnScreen(Boolean visible) {
        editor.putBoolean("PttButtonOnScreen", visible);
    }

    public void setVoiceRecording(Boolean enable) {
        editor.putBoolean("VoiceRecording", enable);
    }

    public void unregisterListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Defaults to true when the key is not stored.
     */
    public Boolean getAutoconnect() {
        return prefs.getBoolean("AUTOCONNECT", true);
    }

    public int getJitter() {
        return prefs.getInt("jitter", 500);
    }

    public Boolean getKeepScreenOn() {
        return getKeepWakeupScreen();
    }

    public Boolean getKeepWakeupScreen() {
        return prefs.getBoolean("KEEPWAKEUPSCREEN", false);
    }

    /**
     * The default comes from pttp.pttp_get_mss_default, which is evaluated on every call, even
     * when a value is stored.
     */
    public int getMss() {
        return prefs.getInt("mss", pttp.pttp_get_mss_default());
    }

    public int getMtu() {
        return prefs.getInt("mtu", pttp.pttp_get_mtu_default());
    }

    public Boolean getNatDetection() {
        return prefs.getBoolean("nat_detection", true);
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public Boolean getPresenceSupport() {
        return prefs.getBoolean("presence_support", false);
    }

    public Boolean getPttSinglePress() {
        return prefs.getBoolean("PTT_SINGLE_PRESS", false);
    }

    public int getSipPort() {
        return prefs.getInt("sip_port", 0);
    }

    /**
     * -1 when no transport is stored; getTransport returns this same value.
     */
    public int getSipTransport() {
        return prefs.getInt("sip_transport", -1);
    }

    public int getTransport() {
        return getSipTransport();
    }

    public int getT10() {
        return prefs.getInt("t10", 1000);
    }

    public int getT10MaxTry() {
        return prefs.getInt("t10_max_try", 3);
    }

    public int getT11() {
        return prefs.getInt("t11", 1000);
    }

    public int getT11MaxTry() {
        return prefs.getInt("t11_max_try", 6);
    }

    public int getT13() {
        return prefs.getInt("t13", 3000);
    }

    public int getTbRequestPadding() {
        return prefs.getInt("tb_request_padding", -1);
    }

    public int getTbcpRepeat() {
        return prefs.getInt("tbcp_repeat", -1);
    }

    /**
     * -1 leaves the engine on its own codec choice, as for the TBCP options above.
     */
    public int getCodec() {
        return prefs.getInt("codec", -1);
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    /**
     * Resolves the PTT hardware key: a per-model entry in DeviceList wins, otherwise 0 where the
     * volume key is unsupported, otherwise volume down; a stored PTTButton value then overrides
     * that default. For example, a stored volume-down key on an unsupported device is rewritten to
     * 0, committed at once, and 0 is returned because keyCode keeps its initial value.
     */
    public int getPttButtonKeyCode() {
        String model = Build.MODEL;
        AppLog.logDebug("PttButton", "Model is: " + model);

        HashMap<String, Integer> keyCodes = DeviceList.pttKeyCodes;
        int keyCode = 0;
        int defaultKeyCode;
        // The entry is read a second time inside the try; if that read yields null, unboxing
        // throws and the default falls back to volume down with a warning.
        if (keyCodes.get(model) != null) {
            try {
                defaultKeyCode = keyCodes.get(model).intValue();
            } catch (NullPointerException e) {
                AppLog.log(Log.WARN, "PttButton", "getDefaultPttButtonKeyCode:e: ", e);
                defaultKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
            }
        } else if (DeviceList.isVolumeKeyUnsupported()) {
            defaultKeyCode = 0;
        } else {
            defaultKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
        }

        int storedKeyCode = prefs.getInt("PTTButton", defaultKeyCode);
        if (storedKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN && DeviceList.isVolumeKeyUnsupported()) {
            editor.putInt("PTTButton", 0);
            commitPreferences();
        } else {
            keyCode = storedKeyCode;
        }

        return keyCode;
    }

    public Boolean getVoiceRecording() {
        return prefs.getBoolean("VoiceRecording", true);
    }

    public boolean isRecordingEnabled() {
        return getVoiceRecording();
    }

    /**
     * Defaults to the headset hook key when no WHF button is stored.
     */
    public int getWhfButton() {
        return prefs.getInt("WHFButton", KeyEvent.KEYCODE_HEADSETHOOK);
    }

    /**
     * Reads only committed keys, so staged changes do not make this false.
     */
    public boolean isPreferencesEmpty() {
        return prefs.getAll().isEmpty();
    }

    public void registerListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void save() {
        commitPreferences();
    }

    /**
     * Synchronous write of every staged change; a failure is only logged and not reported to
     * callers.
     */
    public void commitPreferences() {
        if (!editor.commit()) {
            AppLog.logError("Preferences", "Error committing shared preferences");
        }
    }

    /*
     * Editor that only writes values that differ from the stored ones, or that replace a change
     * already staged for the key
     */
    public static class CheckingEditor implements Editor {
        /**
         * Used only for the equality checks against stored values.
         */
        public final SharedPreferences prefs;
        /**
         * The platform editor; all staged changes live here until commit or apply.
         */
        public final Editor editor;
        // Keys with a change staged since the last commit or apply
        public final Set<String> staged = Collections.synchronizedSet(new HashSet<>());

        public CheckingEditor(SharedPreferences prefs) {
            this.prefs = prefs;
            editor = prefs.edit();
        }

        /**
         * Writes asynchronously and forgets staged keys, so later equal-value puts are skipped
         * again.
         */
        public void apply() {
            editor.apply();
            staged.clear();
        }

        /**
         * Marks every stored key staged, so a put after clear always goes through even when it
         * equals the old stored value that the pending clear would erase.
         */
        public Editor clear() {
            editor.clear();
            staged.addAll(prefs.getAll().keySet());

            return this;
        }

        /**
         * Empties the staged set before writing, whether or not the write then succeeds.
         */
        public boolean commit() {
            staged.clear();
            return editor.commit();
        }

        /**
         * The false passed to getBoolean is never used, since contains has already confirmed that
         * the key exists.
         */
        public Editor putBoolean(String key, boolean value) {
            if (!prefs.contains(key) || prefs.getBoolean(key, false) != value || staged.contains(key)) {
                editor.putBoolean(key, value);
                staged.add(key);
            }

            return this;
        }

        public Editor putFloat(String key, float value) {
            if (!prefs.contains(key) || prefs.getFloat(key, 0.0f) != value || staged.contains(key)) {
                editor.putFloat(key, value);
                staged.add(key);
            }

            return this;
        }

        /**
         * A write is staged when the key is absent, its stored value differs, or the key is
         * already staged. For example, with 3 stored, putInt of 3 is dropped, putInt of 4 is
         * staged, and a following putInt of 3 is staged too so it replaces the pending 4.
         */
        public Editor putInt(String key, int value) {
            if (!prefs.contains(key) || prefs.getInt(key, 0) != value || staged.contains(key)) {
                editor.putInt(key, value);
                staged.add(key);
            }

            return this;
        }

        public Editor putLong(String key, long value) {
            if (!prefs.contains(key) || prefs.getLong(key, 0L) != value || staged.contains(key)) {
                editor.putLong(key, value);
                staged.add(key);
            }

            return this;
        }

        public Editor putString(String key, String value) {
            if (!prefs.contains(key) || !prefs.getString(key, null).equals(value) || staged.contains(key)) {
                editor.putString(key, value);
                staged.add(key);
            }

            return this;
        }

        public Editor putStringSet(String key, Set<String> value) {
            if (!prefs.contains(key) || !prefs.getStringSet(key, null).equals(value) || staged.contains(key)) {
                editor.putStringSet(key, value);
                staged.add(key);
            }

            return this;
        }

        /**
         * Marks the key staged, so a later put of the same key in this batch is written even if it
         * equals the stored value.
         */
        public Editor remove(String key) {
            editor.remove(key);
            staged.add(key);

            return this;
        }
    }
}
