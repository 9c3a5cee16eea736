package com.dornefen.ptt;

/**
 * Proxy of a callback request: a message asking the recipient to call the sender back.
 */
public class PttpCallbackRequest extends PttpMessage {
    public PttpCallbackRequest(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public PttpCallbackRequest(PttpUser to) {
        this(PttpModuleJNI.new_PttpCallbackRequest(PttpUser.getCPtr(to), to), true);
    }
}
