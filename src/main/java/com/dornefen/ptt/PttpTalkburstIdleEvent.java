package com.dornefen.ptt;

/**
 * Proxy of the engine event "talkburst idle".
 */
public class PttpTalkburstIdleEvent extends PttpEvent {
    public PttpTalkburstIdleEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
