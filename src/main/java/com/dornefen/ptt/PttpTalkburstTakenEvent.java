package com.dornefen.ptt;

/**
 * Proxy of the engine event "talkburst taken".
 */
public class PttpTalkburstTakenEvent extends PttpEvent {
    public PttpTalkburstTakenEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
