package com.dornefen.ptt;

/**
 * Proxy of the engine event "xdmc synchronize".
 */
public class PttpXdmcSynchronizeEvent extends PttpEvent {
    public PttpXdmcSynchronizeEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
