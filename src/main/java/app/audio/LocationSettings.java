/*
 * Reads and writes location preferences kept in a PttpSettings store under numeric keys, with
 * built-in fallbacks used only when no store was given. Each setter writes one key and syncs the
 * store at once.
 */
package app.audio;

import com.dornefen.ptt.PttpSettings;

import java.util.ArrayList;
import java.util.List;

public class LocationSettings {
    /**
     * May be null; each getter then returns its fallback.
     */
    public PttpSettings settings = null;
    public List<LocationSettingsListener> listeners = new ArrayList<>();

    public interface LocationSettingsListener {
        void onEnabledChanged(boolean enabled);

        void onSettingsUpdated();
    }

    public LocationSettings(PttpSettings settings) {
        this.settings = settings;
    }

    public String getLowPriority() {
        String fallback = "Low";
        return this.settings != null ? this.settings.getString(59) : fallback;
    }

    public float getDisplacement() {
        float fallback = 200.0F;
        // The stored int is widened to float; 200 applies only without a store.
        return this.settings != null ? this.settings.getInt(112) : fallback;
    }

    public long getIntervalMillis() {
        // The stored value is in seconds: 90 becomes 90 * 1000L = 90000 ms, the same as the
        // fallback. The long factor keeps large values from overflowing int.
        return this.settings != null ? this.settings.getInt(110) * 1000L : 90000L;
    }

    public String getHighPriority() {
        String fallback = "High";
        return this.settings != null ? this.settings.getString(47) : fallback;
    }

    public String getMediumPriority() {
        String fallback = "Medium";
        return this.settings != null ? this.settings.getString(48) : fallback;
    }

    public boolean isEnabled() {
        return isLocationEnabled();
    }

    public boolean isLocationEnabled() {
        // No store means location is disabled.
        return this.settings != null && this.settings.getBool(13);
    }

    /**
     * Needs a store; unlike the getters there is no null fallback, and the same holds for
     * setPriority.
     */
    public void setLocationEnabled(boolean enabled) {
        this.settings.setBool(13, enabled);
        this.settings.sync();
    }

    /**
     * The chosen priority: the value of the Low, Medium or High choice that was saved, kept under
     * key 58 of its own.
     */
    public String getPriority() {
        String fallback = "Low";
        return this.settings != null ? this.settings.getString(58) : fallback;
    }

    public void setPriority(String priority) {
        this.settings.setString(58, priority);
        this.settings.sync();
    }
}
