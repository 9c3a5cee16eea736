/*
 * Immutable wrapper that passes a single MediaPlayer reference around as one object.
 */
package app.audio;

import android.media.MediaPlayer;

public final class MediaPlayerHolder {
    public final MediaPlayer player;

    public MediaPlayerHolder(MediaPlayer player) {
        this.player = player;
    }
}
