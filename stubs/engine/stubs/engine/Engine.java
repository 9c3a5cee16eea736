package stubs.engine;

import com.dornefen.ptt.PttpEventHandler;
import com.dornefen.ptt.PttpModuleJNI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine (libpttp): its heap, where every object the binding holds a
 * pointer to lives, and its two ways back into Java: the event handler set by
 * pttp_set_event_handler, and the "event"/"record" methods named to pttp_init.
 */
final class Engine {
    static final Map<Long, Object> HEAP = new ConcurrentHashMap<>();
    static final AtomicLong NEXT = new AtomicLong(0x1000);
    static volatile PttpEventHandler handler;
    static volatile Object ext;
    static String eventName, recordName;

    private Engine() {
    }

    static long put(Object o) {
        long p = NEXT.getAndIncrement();
        HEAP.put(p, o);
        return p;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long p) {
        return (T) HEAP.get(p);
    }

    /** A new native list holding the given objects (Native items, or Strings for native strings). */
    static long list(Collection<?> items) {
        return put(new ArrayList<Object>(items));
    }

    static long item(long list, int index) {
        Object o = Engine.<java.util.List<?>>get(list).get(index);
        return o instanceof Native ? ((Native) o).ptr : put(o);
    }

    static long ptr(Native n) {
        return n == null ? 0 : n.ptr;
    }

    /** Hands an event to the registered handler, as the engine's thread does. */
    static void emit(Event e) {
        PttpEventHandler h = handler;
        if (h != null) PttpModuleJNI.SwigDirector_PttpEventHandler_onEvent(h, e.ptr);
    }

    static void emit(String kind, Object obj, int n) {
        emit(new Event(kind, obj, n));
    }

    /** The string form of an event, through the "event" method named to pttp_init. */
    static void event(int id, String... values) {
        call(eventName, new Class<?>[] {int.class, Object.class}, id, values);
    }

    /** Pulls microphone samples through the "record" method named to pttp_init: 0 starts, 2 stops. */
    static short[] record(int command, int samples) {
        Object r = call(recordName, new Class<?>[] {int.class, int.class}, command, samples);
        return r == null ? new short[0] : (short[]) r;
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        Object o = ext;
        if (o == null || name == null) return null;
        try {
            return o.getClass().getMethod(name, types).invoke(o, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("callback " + name + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    static void reset() {
        HEAP.clear();
        handler = null;
        ext = null;
        eventName = recordName = null;
        Settings.reset();
        Sip.reset();
        Directory.reset();
        Sessions.reset();
        Im.reset();
    }
}
