package com.dornefen.ptt;

/**
 * Proxy of the engine event "talkburst revoked".
 */
public class PttpTalkburstRevokedEvent extends PttpEvent {
    public PttpTalkburstRevokedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }
}
