package com.dornefen.ptt;

/**
 * Proxy of the engine event "talkburst denied".
 */
public class PttpTalkburstDeniedEvent extends PttpEvent {
    public PttpTalkburstDeniedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
