package app.core.keys;

import android.view.KeyEvent;

import app.audio.ButtonRegistry;
import app.audio.PttButton;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns the key events of one key code into events of its PTT button: the first down posts a
 * DownEvent and the up posts an UpEvent.
 */
public final class KeyHandler {
    public final int keyCode;

    public KeyHandler(int keyCode) {
        this.keyCode = keyCode;
    }

    /**
     * Returns true when the event is for this key. Repeated downs of a held key are consumed
     * without posting anything.
     */
    public boolean consume(KeyEvent event) {
        if (event == null || event.getKeyCode() != keyCode) {
            return false;
        }
        PttButton button = ButtonRegistry.getButton(keyCode);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                EventBus.getDefault().post(new PttButton.DownEvent(button));
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            EventBus.getDefault().post(new PttButton.UpEvent(button));
        }
        return true;
    }

    /**
     * Same as consume.
     */
    public boolean handle(KeyEvent event) {
        return consume(event);
    }
}
