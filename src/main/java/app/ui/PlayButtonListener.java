/*
 * Click handler for the play button of one audio message row. It finds the row's progress text,
 * play icon and seek bar. When the row is already playing, it stops the shared recorded-audio
 * player. Otherwise it starts the message file through AudioControl and hands the running player
 * to ProgressUpdater on the UI thread. A missing file deletes the message instead, and a busy
 * audio system resets the row without playing.
 */
package app.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.attachment.AttachmentFiles;
import app.attachment.LogFile;
import app.audio.AudioControl;
import app.audio.MediaPlayerHolder;
import app.di.component.AppGraph;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpAudioMessage;
import com.goptt.ptt.R;
import com.mikepenz.iconics.view.IconicsImageView;

import java.io.File;

public final class PlayButtonListener implements View.OnClickListener {
    public final PttpAudioMessage audioMessage;
    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor playbackRow;

    public PlayButtonListener(MessagesViewerFragment.MessageAdapter.MessageItemVisitor messageItemVisitor, PttpAudioMessage pttpAudioMessage) {
        this.playbackRow = messageItemVisitor;
        this.audioMessage = pttpAudioMessage;
    }

    // Toggles playback: stops while the seek bar is shown, otherwise starts the audio file
    @Override
    public final void onClick(View view) {
        MessagesViewerFragment.MessageAdapter.MessageItemVisitor messageItemVisitor = this.playbackRow;
        PttpAudioMessage pttpAudioMessage = this.audioMessage;
        TextView textView = (TextView) messageItemVisitor.itemView.findViewById(R.id.progress);
        IconicsImageView iconicsImageView = (IconicsImageView) messageItemVisitor.itemView.findViewById(R.id.play_button);
        SeekBar seekBar = (SeekBar) messageItemVisitor.itemView.findViewById(R.id.seek_bar);
        // A visible seek bar marks this row as playing, so the click stops
        // playback.
        if (seekBar.getVisibility() == View.VISIBLE) {
            LogFile.logDebug("MessageViewVisitor", "Play button clicked: Stop playing audio");
            AudioControl audioControl = ((AppGraph) DornefenPushToTalk.getAppComponent()).getAudioControl();
            synchronized (audioControl) {
                audioControl.recordedAudioPlayer.stopPlayback();
            }
            return;
        }
        LogFile.logDebug("MessageViewVisitor", "Play button clicked: Start playing audio");
        if (!new File(pttpAudioMessage.getFilePath()).exists()) {
            LogFile.logDebug("MessageViewVisitor", "Play button clicked: audio file doesn't exists");
            // Instead of playing, a file that is gone from disk is handed to deleteAudioMessage.
            messageItemVisitor.deleteAudioMessage(pttpAudioMessage);
            return;
        }
        AudioControl audioControl = ((AppGraph) DornefenPushToTalk.getAppComponent()).getAudioControl();
        String audioPath = pttpAudioMessage.getFilePath();
        // The same reset action is passed to playAudioFile and is also invoked directly when
        // playback is refused.
        ResetAvatarAction resetAction = new ResetAvatarAction(iconicsImageView, seekBar, textView);
        MediaPlayerHolder mediaPlayerHolder;
        // The busy check and the start happen under the AudioControl monitor that the stop path
        // above also takes. To other code locking on it, they form a single step.
        synchronized (audioControl) {
            // Playback is refused while anything is playing, while talking is under way or while a
            // call is being played.
            if (!audioControl.isPlaying() && !audioControl.isTalking() && !audioControl.isCallBeingPlayed()) {
                mediaPlayerHolder = new MediaPlayerHolder(audioControl.recordedAudioPlayer.playAudioFile(audioPath, resetAction));
            } else {
                resetAction.invoke();
                mediaPlayerHolder = new MediaPlayerHolder(null);
            }
        }
        // A null player, whether from a refused start or returned by playAudioFile, leaves the
        // row's views as they are here.
        MediaPlayer player = mediaPlayerHolder.player;
        if (player != null) {
            // The seek bar counts whole seconds. A 7500 ms file gives a max of 7, and integer
            // division drops the remainder.
            seekBar.setMax(player.getDuration() / 1000);
            seekBar.setProgress(0);
            seekBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            iconicsImageView.setImageDrawable(AttachmentFiles.getPlaybackIcon(true));
            Activity activity = messageItemVisitor.adapter.fragment.getActivity();
            if (activity != null) {
                // The Handler is created on the click thread and passed to ProgressUpdater.
                // Without an activity, no progress updates are scheduled even though playback has
                // started.
                Handler handler = new Handler();
                activity.runOnUiThread(new ProgressUpdater(messageItemVisitor, mediaPlayerHolder, seekBar, textView, iconicsImageView, handler));
            }
        }
    }
}
