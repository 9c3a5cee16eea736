package com.dornefen.ptt;

/**
 * Proxy of the engine event "poc connected".
 */
public class PttpPocConnectedEvent extends PttpEvent {
    public PttpPocConnectedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
