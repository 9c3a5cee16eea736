package com.dornefen.ptt;

/**
 * Proxy of the engine event "active call".
 */
public class PttpActiveCallEvent extends PttpEvent {
    public PttpActiveCallEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
