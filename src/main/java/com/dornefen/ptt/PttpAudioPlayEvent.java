package com.dornefen.ptt;

/**
 * Proxy of the engine event "audio play".
 */
public class PttpAudioPlayEvent extends PttpEvent {
    public PttpAudioPlayEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
