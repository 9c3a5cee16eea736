package app.audio;

import com.dornefen.ptt.PTTService;

/*
 * Callback notifying the service when the PTT button turns on
 */
public final class OnCallback implements PttButton.Callback {
    public final PTTService service;

    public OnCallback(PTTService service) {
        this.service = service;
    }

}
