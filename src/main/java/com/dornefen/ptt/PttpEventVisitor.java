/*
 * Base for handling events by kind. A subclass overrides the visit methods it cares about and is
 * passed to PttpEvent_accept. The native side then calls back through the
 * SwigDirector_PttpEventVisitor_ methods in PttpModuleJNI, which wrap the event address in the
 * proxy of its kind with ownership off and invoke the matching method here. Only the public
 * constructor links the native visitor to this Java object, so calls reach the overrides only
 * after it has run.
 */
package com.dornefen.ptt;

/**
 * Director base of a visitor of the event kinds. The native side calls the visit method of the
 * event's kind; a kind the subclass does not override is ignored.
 */
public class PttpEventVisitor {
    /**
     * Native address of the visitor; getCPtr hands it to PttpEvent_accept together with the
     * visitor itself.
     */
    public transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /**
     * Adopts an existing address and does not call director_connect. Only the public constructor
     * links a native object to this Java instance.
     */
    protected PttpEventVisitor(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(PttpEventVisitor obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public PttpEventVisitor() {
        this(PttpModuleJNI.new_PttpEventVisitor(), true);
        // Must come after this(...) because it needs the swigCPtr returned by
        // new_PttpEventVisitor. The last argument asks for a weak global reference, which does not
        // keep this object alive, so the caller has to keep the visitor reachable for as long as
        // native code may call it.
        PttpModuleJNI.PttpEventVisitor_director_connect(this, swigCPtr, swigCMemOwn, true);
    }

    /**
     * Every visit method has an empty body, so a kind the subclass leaves alone is dropped without
     * error. The event argument is null when the native address was 0, because the bridge maps 0
     * to null.
     */
    public void visitPttpActiveCallEvent(PttpActiveCallEvent event) {
    }

    public void visitPttpAudioPlayEvent(PttpAudioPlayEvent event) {
    }

    public void visitPttpCallEndedEvent(PttpCallEndedEvent event) {
    }

    public void visitPttpCallEstablishedEvent(PttpCallEstablishedEvent event) {
    }

    /**
     * The only visit method that declares a checked exception. Its bridge in PttpModuleJNI
     * declares IOException as well, so an override may throw it back out to the native caller.
     */
    public void visitPttpCallIncomingEvent(PttpCallIncomingEvent event) throws java.io.IOException {
    }

    public void visitPttpCallOutgoingEvent(PttpCallOutgoingEvent event) {
    }

    public void visitPttpCallUrgencyChangeEvent(PttpCallUrgencyChangeEvent event) {
    }

    public void visitPttpCallUserStatusEvent(PttpCallUserStatusEvent event) {
    }

    public void visitPttpContactsChangedEvent(PttpContactsChangedEvent event) {
    }

    public void visitPttpContactsErrorEvent(PttpContactsErrorEvent event) {
    }

    public void visitPttpGuaranteedHistoricEvent(PttpGuaranteedHistoricEvent event) {
    }

    public void visitPttpLocationPublishedEvent(PttpLocationPublishedEvent event) {
    }

    public void visitPttpMessageErrorEvent(PttpMessageErrorEvent event) {
    }

    public void visitPttpMessagePendingEvent(PttpMessagePendingEvent event) {
    }

    public void visitPttpMessageReceivedEvent(PttpMessageReceivedEvent event) {
    }

    public void visitPttpMessageSentEvent(PttpMessageSentEvent event) {
    }

    public void visitPttpMessageUpdatedEvent(PttpMessageUpdatedEvent event) {
    }

    public void visitPttpOtaUpdateReceivedEvent(PttpOtaUpdateReceivedEvent event) {
    }

    public void visitPttpPocConnectedEvent(PttpPocConnectedEvent event) {
    }

    public void visitPttpPocDisconnectedEvent(PttpPocDisconnectedEvent event) {
    }

    public void visitPttpPocPresenceSubscriptionStatusEvent(PttpPocPresenceSubscriptionStatusEvent event) {
    }

    public void visitPttpPocUpdatePresenceEvent(PttpPocUpdatePresenceEvent event) {
    }

    public void visitPttpReconnectTimerDoneEvent(PttpReconnectTimerDoneEvent event) {
    }

    public void visitPttpReconnectTimerTickEvent(PttpReconnectTimerTickEvent event) {
    }

    public void visitPttpRefreshIdleCallEvent(PttpRefreshIdleCallEvent event) {
    }

    public void visitPttpSipRegisteredEvent(PttpSipRegisteredEvent event) {
    }

    public void visitPttpSipRegisteringEvent(PttpSipRegisteringEvent event) {
    }

    public void visitPttpSipRegistrationFailedEvent(PttpSipRegistrationFailedEvent event) {
    }

    public void visitPttpSipUnregisteredEvent(PttpSipUnregisteredEvent event) {
    }

    public void visitPttpSipUpdateLocationEvent(PttpSipUpdateLocationEvent event) {
    }

    public void visitPttpStatusLocationRefreshEvent(PttpStatusLocationRefreshEvent event) {
    }

    public void visitPttpStatusPublishedEvent(PttpStatusPublishedEvent event) {
    }

    public void visitPttpTalkburstDeniedEvent(PttpTalkburstDeniedEvent event) {
    }

    public void visitPttpTalkburstGrantedEvent(PttpTalkburstGrantedEvent event) {
    }

    public void visitPttpTalkburstIdleEvent(PttpTalkburstIdleEvent event) {
    }

    public void visitPttpTalkburstRevokedEvent(PttpTalkburstRevokedEvent event) {
    }

    public void visitPttpTalkburstTakenEvent(PttpTalkburstTakenEvent event) {
    }

    public void visitPttpVoiceRecorderReceivedEvent(PttpVoiceRecorderReceivedEvent event) {
    }

    /**
     * A new event kind needs both a method here and a SwigDirector_PttpEventVisitor_ method in
     * PttpModuleJNI that wraps the address in that kind's proxy.
     */
    public void visitPttpXdmcSynchronizeEvent(PttpXdmcSynchronizeEvent event) {
    }
}
