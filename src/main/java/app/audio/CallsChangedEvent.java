package app.audio;

/**
 * Posted on the EventBus when the playback state of the calls changes, so call lists redraw.
 */
public final class CallsChangedEvent {
}
