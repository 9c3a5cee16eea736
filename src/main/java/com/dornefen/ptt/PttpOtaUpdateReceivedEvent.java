package com.dornefen.ptt;

/**
 * Proxy of the engine event "ota update received".
 */
public class PttpOtaUpdateReceivedEvent extends PttpEvent {
    public PttpOtaUpdateReceivedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
