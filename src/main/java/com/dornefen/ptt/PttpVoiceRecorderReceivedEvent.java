/*
 * Carries a received voice recording, which getRecording reads from the event.
 */
package com.dornefen.ptt;

/**
 * Proxy of the engine event "voice recorder received".
 */
public class PttpVoiceRecorderReceivedEvent extends PttpEvent {
    public PttpVoiceRecorderReceivedEvent(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    /**
     * Each call makes a new PttpVoiceRecording proxy that is marked as owning its native object.
     */
    public PttpVoiceRecording getRecording() {
        return new PttpVoiceRecording(PttpModuleJNI.PttpVoiceRecorderReceivedEvent_getRecording(swigCPtr, this), true);
    }
}
