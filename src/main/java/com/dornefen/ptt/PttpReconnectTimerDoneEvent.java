package com.dornefen.ptt;

/**
 * Proxy of the engine event "reconnect timer done".
 */
public class PttpReconnectTimerDoneEvent extends PttpEvent {
    public PttpReconnectTimerDoneEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
