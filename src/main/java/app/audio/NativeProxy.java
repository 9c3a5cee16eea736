/*
 * Holds a native pointer; getCPtr maps null to 0 and the no-argument constructor starts at 0.
 */
package app.audio;

public class NativeProxy {
    public transient long cPtr;

    public NativeProxy(long cPtr) {
        this.cPtr = cPtr;
    }

    public static long getCPtr(NativeProxy obj) {
        return obj == null ? 0 : obj.cPtr;
    }

    public NativeProxy() {
        this.cPtr = 0;
    }
}
