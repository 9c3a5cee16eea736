package com.dornefen.ptt;

/**
 * Proxy of the engine event "guaranteed historic".
 */
public class PttpGuaranteedHistoricEvent extends PttpEvent {
    public PttpGuaranteedHistoricEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
