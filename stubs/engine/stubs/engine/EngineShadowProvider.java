package stubs.engine;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.annotation.Priority;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Stand-in for the native engine (libpttp): registers its shadows of pttp and PttpModuleJNI with
 * Robolectric (META-INF/services), instruments com.dornefen.ptt, and clears the engine between
 * tests. unshadowedNatives() lists the natives that have no shadow method and would silently
 * return 0, null or false. Its priority puts its host shadows before Robolectric's own for the
 * same class.
 */
@Priority(1)
public class EngineShadowProvider implements ShadowProvider {
    static final String[][] SHADOWS = {
            {"com.dornefen.ptt.pttp", "stubs.engine.ShadowPttp"},
            {"com.dornefen.ptt.PttpModuleJNI", "stubs.engine.ShadowPttpModuleJNI"},
            {"android.app.AppComponentFactory", "stubs.host.ShadowAppComponentFactory"},
            {"android.media.MediaMetadataRetriever", "stubs.host.ShadowMediaRetriever"}};

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowPttpModuleJNI.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"com.dornefen.ptt"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        List<Map.Entry<String, String>> out = new ArrayList<>();
        for (String[] s : SHADOWS) out.add(new SimpleImmutableEntry<>(s[0], s[1]));
        return out;
    }

    /**
     * "Class.method(params)" of every native of the shadowed classes with no shadow method. The
     * classes are read through the system class loader, since Robolectric's instrumented copies
     * no longer declare their natives.
     */
    public static List<String> unshadowedNatives() throws ClassNotFoundException {
        List<String> missing = new ArrayList<>();
        ClassLoader plain = ClassLoader.getSystemClassLoader();
        for (String[] s : SHADOWS) {
            if (!s[0].startsWith("com.dornefen.ptt.")) continue; // the host's classes are not the engine's
            List<String> shadowed = new ArrayList<>();
            for (Method m : Class.forName(s[1], false, plain).getDeclaredMethods()) shadowed.add(signature(m));
            for (Method m : Class.forName(s[0], false, plain).getDeclaredMethods()) {
                if (Modifier.isNative(m.getModifiers()) && !shadowed.contains(signature(m))) {
                    missing.add(s[0].substring(s[0].lastIndexOf('.') + 1) + "." + signature(m));
                }
            }
        }
        return missing;
    }

    private static String signature(Method m) {
        List<String> types = new ArrayList<>();
        for (Class<?> t : m.getParameterTypes()) types.add(t.getName());
        return m.getName() + Arrays.toString(types.toArray());
    }
}
