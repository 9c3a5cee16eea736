/*
 * Updates one audio message's playback controls. Each run reads the player's position, sets the
 * seek bar in whole seconds and the time label from the raw milliseconds. While playing, it
 * reposts itself on the handler every 200 ms. If reading the position throws, it resets the play
 * icon to its not-playing state, hides the seek bar and time, and does not reschedule.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.attachment.AttachmentFiles;
import app.attachment.ResourceHelper;
import app.audio.MediaPlayerHolder;

import com.mikepenz.iconics.view.IconicsImageView;

public class ProgressUpdater implements Runnable {
    public ProgressUpdater(MessagesViewerFragment.MessageAdapter.MessageItemVisitor owner, MediaPlayerHolder holder, SeekBar seekBar, TextView timeView, IconicsImageView playIcon, Handler handler) {
        this.owner = owner;
        this.holder = holder;
        this.seekBar = seekBar;
        this.timeView = timeView;
        this.playIcon = playIcon;
        this.handler = handler;
    }

    @Override
    public void run() {
        // -1 survives only if getCurrentPosition throws IllegalStateException; a null player gives
        // 0, so the controls stay visible.
        int currentPosition = -1;

        try {
            MediaPlayer player = holder.player;
            // Milliseconds are cut down to whole seconds, for example 4500 ms becomes progress 4.
            currentPosition = (player != null ? player.getCurrentPosition() : 0) / 1000;
            this.seekBar.setProgress(currentPosition);

            MediaPlayer timePlayer = holder.player;
            // formatTime receives raw milliseconds, read again from the player.
            this.timeView.setText(ResourceHelper.formatTime(timePlayer != null ? timePlayer.getCurrentPosition() : 0));
        } catch (IllegalStateException ex) {
        }

        if (currentPosition < 0) {//current position not available
            IconicsImageView playPause = this.playIcon;
            playPause.setImageDrawable(AttachmentFiles.getPlayPauseIcon(false));
            this.seekBar.setVisibility(View.INVISIBLE);
            this.timeView.setVisibility(View.INVISIBLE);
            return;
        }

        MediaPlayer player = holder.player;
        if (player != null && player.isPlaying()) {
            // Rescheduling stops once playback pauses or ends, so the loop only restarts if
            // something posts this runnable again.
            this.handler.postDelayed(this, 200);
        }
    }

    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor owner;
    public final MediaPlayerHolder holder;
    public final SeekBar seekBar;
    public final TextView timeView;
    public final IconicsImageView playIcon;
    public final Handler handler;

}
