package app.ui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;

import app.attachment.AttachmentFiles;
import kotlin.jvm.functions.Function0;

/**
 * Action to reset current avatar and display default image.
 */
public final class ResetAvatarAction implements Function0
{
	public final IconicsImageView avatarView;
	public final SeekBar seekBar;
	public final TextView statusText;
	
	/**
	 * Constructor.
	 *
	 * @param imgView the avatar view
	 * @param seekBar the seek bar
	 * @param textView the status text
	 */
	public ResetAvatarAction(IconicsImageView imgView, SeekBar seekBar, TextView textView)
	{
		this.avatarView = imgView;
		this.seekBar = seekBar;
		this.statusText = textView;
	}

	/**
	 * Shows the default avatar. INVISIBLE hides the seek bar and status text but keeps their
	 * layout space.
	 */
	@Override
	public final Object invoke()
	{
		this.avatarView.setImageDrawable(AttachmentFiles.getDefaultAvatar(false));
		this.seekBar.setVisibility(View.INVISIBLE);
		this.statusText.setVisibility(View.INVISIBLE);
		// There is no result to return.
		return null;
	}
}
