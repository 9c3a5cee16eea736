package com.dornefen.ptt;

/**
 * Proxy of the engine event "poc disconnected".
 */
public class PttpPocDisconnectedEvent extends PttpEvent {
    public PttpPocDisconnectedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
