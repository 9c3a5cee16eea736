package com.dornefen.ptt;

/**
 * Proxy of the engine event "talkburst granted".
 */
public class PttpTalkburstGrantedEvent extends PttpEvent {
    public PttpTalkburstGrantedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
