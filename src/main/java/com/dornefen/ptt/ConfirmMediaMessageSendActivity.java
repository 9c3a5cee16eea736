/*
 * Shows a confirmation screen for a media message. It loads the image whose address comes in the
 * launching intent's "uri" extra and wires the Send and Cancel buttons to listeners that receive
 * this activity. The Back key acts as a cancel and returns RESULT_CANCELED.
 */
package com.dornefen.ptt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import app.audio.ConfirmSendCancelListener;
import app.audio.ConfirmSendOkListener;
import app.attachment.LogFile;

import com.dornefen.widget.GlideView;
import com.goptt.ptt.R;

public class ConfirmMediaMessageSendActivity extends PTTBaseActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogFile.logDebug("SendMediaMessageFrgmt", this + ".onCreate()");
		setContentView(R.layout.confirm_media_message_send);
		
		Intent intent = getIntent();
		
		Button sendButton = (Button)findViewById(R.id.sendMediaMessageButton);
		Button cancelButton = (Button)findViewById(R.id.cancelMediaMessageButton);
		GlideView mediaMessageImage = (GlideView)findViewById(R.id.mediaMessageImageView);
		// A missing "uri" extra gives getStringExtra's null, which is passed on to the view
		// unchanged.
		mediaMessageImage.setImageUrl(intent.getStringExtra("uri"));
		sendButton.setOnClickListener(new ConfirmSendOkListener(this));
		cancelButton.setOnClickListener(new ConfirmSendCancelListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		LogFile.logDebug("SendMediaMessageFrgmt", "ConfirmMediaMessageSendActivity::onKeyDown: " + event.toString());
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// The result is set before finish() so the caller receives RESULT_CANCELED; keys other
			// than Back go to the base class.
			setResult(RESULT_CANCELED);
			finish();
			result = true;
		}
		else
		{	
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
}
