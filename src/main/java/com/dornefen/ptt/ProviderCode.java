/*
 * Lets the user pick or type a provider code and passes it to PTTActivity. showCodeDialog builds a
 * dialog with a spinner and a text field, and the confirm listener receives this activity, the
 * field and the spinner. saveProviderCode turns the spinner position into a code. It then starts
 * PTTActivity with that code, or reopens the dialog when the code is empty and no default is
 * allowed.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import lib.ptt.core.ProviderCodeConfirmListener;
import lib.ptt.core.ProviderCodeDialogListener;
import app.attachment.LogFile;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.goptt.ptt.R;

import androidx.appcompat.app.AppCompatActivity;

public class ProviderCode extends AppCompatActivity
{


	/**
	 * Holds this activity from onCreate on; it is the source context of the PTTActivity intent.
	 */
	public Context context;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LogFile.logDebug("ProviderCode", "onCreate ()");
		
        setContentView(R.layout.provider_code_activity);
        context = this;
        
        showCodeDialog();
	}

	public final void showCodeDialog()
	{
		View dialogView = LayoutInflater.from(this).inflate(R.layout.provider_code_dialog, null, false);
		final EditText codeEdit = (EditText)dialogView.findViewById(R.id.provider_code_edit);		
		final Spinner codeSpinner = (Spinner)dialogView.findViewById(R.id.provider_code_spinner);		
		
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.customView(dialogView, false);
		builder.cancelable(true);
		builder.canceledOnTouchOutside(true);
		builder.cancelListener(new ProviderCodeDialogListener(this));
		builder.positiveText(R.string.provider_code_ok);
		builder.onPositive(new ProviderCodeConfirmListener(this, codeEdit, codeSpinner));

		// The dialog is built before it is shown so the spinner listener can reach its positive
		// button.
		final MaterialDialog materialDialog = builder.build();

		codeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 makes OK unclickable with opaque grey text; any other position makes
				// it clickable with opaque white text, so picking position 2 enables OK.
				materialDialog.getActionButton(DialogAction.POSITIVE).setClickable(position != 0);
				materialDialog.getActionButton(DialogAction.POSITIVE).setTextColor(position != 0 ? 0xFFFFFFFF : 0xFF888888);
				// Only position 4 shows the free-text field and raises the keyboard; every other
				// position hides both.
				if (position == 4)
				{
					codeEdit.setVisibility(View.VISIBLE);
					codeEdit.requestFocus();
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(codeEdit, 0);
				}
				else
				{
					codeEdit.setVisibility(View.GONE);
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		materialDialog.show();
	}

	/**
	 * 
	 * @param codeEdit
	 */
	public final void saveProviderCode(EditText codeEdit, Spinner codeSpinner, boolean defaultCode)
	{
		// Starts empty, so position 0 or any position outside 1 to 4 yields an empty code.
		String code = "";
		int position = codeSpinner.getSelectedItemPosition();
		// Position 4 takes the typed text, which may itself be empty; positions 1 to 3 select
		// fixed codes.
		if (position == 4)
			code = codeEdit.getText().toString();
		else if (position == 1)
			code = "gopttam";
		else if (position == 2)
			code = "goptt";
		else if (position == 3)
			code = "gopttsg";
		
		// defaultCode lets an empty code through: position 0 with true starts PTTActivity with an
		// empty CODE extra, while position 0 with false logs a warning and shows the dialog again.
		if (!code.isEmpty() || defaultCode)
		{
			LogFile.logDebug("ProviderCode", "Set provider code: " + code);
			Intent intent = new Intent(context, PTTActivity.class);
			// CLEAR_TOP removes any activities stacked above an existing PTTActivity, and finish()
			// then removes this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.dornefen.ptt.provider.code.extra.CODE", code);
			startActivity(intent);
			finish();
		}
		else
		{
			LogFile.logWarn("ProviderCode", "Provider code is empty");
			showCodeDialog();
		}
	}
}
