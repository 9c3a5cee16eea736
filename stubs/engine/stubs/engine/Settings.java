package stubs.engine;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettingsListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Stand-in for the native engine (libpttp): its settings store, keyed by the setting number, with
 * the defaults the app expects, observers told of every change, and the ini file named by
 * pttp_init_settings_path, read at start and written by sync/save.
 */
final class Settings extends Native {
    /** An observer added for this key hears every key (the keys run from 0 to 118). */
    static final int ALL = 119;
    static final Map<Integer, Object> DEFAULTS = new HashMap<>();
    static Settings instance = new Settings();

    final Map<Integer, Object> values = new HashMap<>();
    final Map<PttpSettingsListener, Integer> observers = new LinkedHashMap<>();
    File file;
    License license;

    static {
        // ints: SIP port, status (3 online), RTP ports, keep-alive tx/rx/warn (s), transport (0 UDP),
        // location interval (s) and displacement (m)
        int[][] ints = {{8, 5060}, {26, 3}, {28, 10000}, {29, 20000}, {34, 30}, {35, 60}, {36, 90}, {38, 0},
                {43, 0}, {46, 0}, {107, 0}, {110, 90}, {112, 200}};
        for (int[] kv : ints) DEFAULTS.put(kv[0], kv[1]);
        // incoming callback requests and calls accepted, floor tones (granted, released, taken,
        // revoked), autostart, autoconnect, bring to foreground, on-screen talk button, echo
        // cancellation, metric units, talk bursts allowed in the active call
        for (int k : new int[] {2, 3, 15, 16, 17, 18, 31, 39, 41, 42, 60, 65, 109}) DEFAULTS.put(k, true);
        DEFAULTS.put(47, "High");
        DEFAULTS.put(48, "Medium");
        DEFAULTS.put(59, "Low");
    }

    static synchronized Settings get() {
        return instance;
    }

    static void reset() {
        instance = new Settings();
    }

    synchronized Object value(int key) {
        Object v = values.get(key);
        return v != null ? v : DEFAULTS.get(key);
    }

    synchronized boolean isSet(int key) {
        return values.containsKey(key);
    }

    void set(int key, Object v) {
        Object old;
        Map<PttpSettingsListener, Integer> told;
        synchronized (this) {
            old = value(key);
            values.put(key, v);
            told = new LinkedHashMap<>(observers);
        }
        if (Objects.equals(old, v)) return;
        for (Map.Entry<PttpSettingsListener, Integer> o : told.entrySet()) {
            if (o.getValue() == key || o.getValue() == ALL) {
                PttpModuleJNI.SwigDirector_PttpSettingsListener_call(o.getKey(), key, new Variant(old).ptr, new Variant(v).ptr);
            }
        }
        if (key == 26) Sip.get().publishStatus();
        if (key == 13 || key == 47 || key == 48 || key == 59 || key == 110 || key == 112) {
            Engine.emit("PttpStatusLocationRefreshEvent", null, key);
        }
    }

    synchronized void load(String path) {
        file = new File(path);
        if (!file.isFile()) return;
        Properties p = new Properties();
        try (FileReader r = new FileReader(file)) {
            p.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        for (String k : p.stringPropertyNames()) {
            String s = p.getProperty(k);
            Object v = s.startsWith("b:") ? (Object) Boolean.valueOf(s.substring(2))
                    : s.startsWith("i:") ? (Object) Integer.valueOf(s.substring(2)) : s.substring(2);
            values.put(Integer.valueOf(k), v);
        }
    }

    synchronized void save() {
        if (file == null) return;
        Properties p = new Properties();
        for (Map.Entry<Integer, Object> e : values.entrySet()) {
            Object v = e.getValue();
            p.setProperty(String.valueOf(e.getKey()), (v instanceof Boolean ? "b:" : v instanceof Integer ? "i:" : "s:") + v);
        }
        try (FileWriter w = new FileWriter(file)) {
            p.store(w, "pttp settings");
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : v instanceof Integer ? (Integer) v != 0 : "true".equals(v) || "1".equals(v);
    }

    static int num(Object v) {
        if (v instanceof Integer) return (Integer) v;
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return v == null ? 0 : Integer.parseInt(((String) v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    /** A setting value as handed to the app (getValue, observers). */
    static final class Variant extends Native {
        final Object value;

        Variant(Object value) {
            this.value = value;
        }
    }
}
