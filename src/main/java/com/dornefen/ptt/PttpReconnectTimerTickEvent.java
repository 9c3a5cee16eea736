package com.dornefen.ptt;

/**
 * Proxy of the engine event "reconnect timer tick".
 */
public class PttpReconnectTimerTickEvent extends PttpEvent {
    public PttpReconnectTimerTickEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
