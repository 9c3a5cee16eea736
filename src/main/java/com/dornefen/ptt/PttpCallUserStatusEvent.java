package com.dornefen.ptt;

/**
 * Proxy of the engine event "call user status".
 */
public class PttpCallUserStatusEvent extends PttpEvent {
    public PttpCallUserStatusEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
