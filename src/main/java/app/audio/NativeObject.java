/*
 * Holds a native pointer, kept out of Java serialization by transient.
 */
package app.audio;

public class NativeObject {
    public transient long cPtr;

    public NativeObject(long cPtr) {
        this.cPtr = cPtr;
    }
}
