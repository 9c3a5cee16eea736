/*
 * Shows a dialog explaining why the license is invalid, using the reason and title passed as
 * intent extras. The dialog cannot be cancelled, so its Close button, handled by a
 * LicenseDismissListener holding this activity, is the only way out.
 */
package com.dornefen.ptt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.audio.LicenseDismissListener;
import app.attachment.LogFile;

import com.afollestad.materialdialogs.MaterialDialog;
import com.goptt.ptt.R;

public class LicenseInvalid extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogFile.logDebug("LicenseInvalid", "onCreate ()");

		// requestWindowFeature must be called before any content is added to the window, so it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		String reason = intent.getStringExtra("com.dornefen.ptt.license.invalid.extra.REASON");
		String title = intent.getStringExtra("com.dornefen.ptt.license.invalid.extra.TITLE");

		View dialogView = LayoutInflater.from(this).inflate(R.layout.license_invalid_dialog, null);
		TextView reasonTv = (TextView) dialogView.findViewById(R.id.explanation);
		// A missing reason extra makes string concatenation append the text "null" after the
		// header.
		reasonTv.setText(getString(R.string.LicenseHeader) + reason);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(title);
		// Neither Back nor a tap outside the dialog closes it.
		builder.cancelable(false);
		builder.canceledOnTouchOutside(false);
		builder.customView(dialogView, true);
		builder.positiveText(R.string.LicenseInvalidDialog_Close);
		builder.onPositive(new LicenseDismissListener(this));
		builder.show();
	}

}
