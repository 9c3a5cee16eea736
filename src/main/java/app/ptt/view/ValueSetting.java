package app.ptt.view;

import app.attachment.ViewListener;

/**
 * A settings widget whose user changes are reported to one ViewListener.
 */
public interface ValueSetting {
    void setOnValueChangeListener(ViewListener viewListener);
}
