package app.audio;

import com.dornefen.ptt.PTTService;

/*
 * Callback notifying the service when the PTT button turns off
 */
public final class OffCallback implements PttButton.Callback {
    /**
     * PttButton casts to this type and calls onPttButtonOff on this service.
     */
    public final PTTService service;

    public OffCallback(PTTService service) {
        this.service = service;
    }

}
