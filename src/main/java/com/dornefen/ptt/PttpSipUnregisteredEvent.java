package com.dornefen.ptt;

/**
 * Proxy of the engine event "sip unregistered".
 */
public class PttpSipUnregisteredEvent extends PttpEvent {
    public PttpSipUnregisteredEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
