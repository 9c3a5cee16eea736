package com.dornefen.ptt;

/**
 * Proxy of the engine event "message error".
 */
public class PttpMessageErrorEvent extends PttpEvent {
    public PttpMessageErrorEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
