/*
 * Holds a native pointer; getCPtr maps a null handle to pointer 0.
 */
package app.audio;

public class NativeHandle {
    public transient long cPtr;

    public NativeHandle(long cPtr) {
        this.cPtr = cPtr;
    }

    public static long getCPtr(NativeHandle obj) {
        return obj == null ? 0 : obj.cPtr;
    }
}
