/*
 * Shows the report-issue screen. It inflates its layout, wires the send button to a
 * ReportIssueClickListener that holds this fragment, and empties the options menu.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.attachment.LogFile;

import com.dornefen.ptt.DornefenPushToTalk;
import com.goptt.ptt.R;

public class ReportIssueFragment extends BaseFragment {
	private static final String TAG = "ReportIssueFragment";
	public static final int DEFAULT_MODE = 0;

	@Override
	public String getTitle() {
		return DornefenPushToTalk.getStringById(R.string.Menu_ReportIssue);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.logDebug(TAG, this + ".onCreate()");

		setHasOptionsMenu(true);
		// layoutId must be set before onCreateView inflates it.
		this.layoutId = R.layout.report_issue;
	}

	/**
	 * Uppercases the first letter at the start or after any whitespace and lowercases the other
	 * letters; non-letters are copied and do not start a new word. Example: "hELLO wORLD-x"
	 * becomes "Hello World-x" and "3rd" becomes "3Rd". Null or empty input is returned unchanged.
	 */
	public final String capitalizeWords(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}

		char[] chars = str.toCharArray();
		StringBuilder result = new StringBuilder();
		boolean capitalizeNext = true;

		for (char c : chars) {
			if (capitalizeNext && Character.isLetter(c)) {
				result.append(Character.toUpperCase(c));
				capitalizeNext = false;
			} else if (!capitalizeNext && Character.isLetter(c)) {
				result.append(Character.toLowerCase(c));
			} else if (Character.isWhitespace(c)) {
				result.append(c);
				capitalizeNext = true;
			} else {
				result.append(c);
			}
		}

		return result.toString();
	}

	@Override
	public void onPttReady() {
		LogFile.logDebug(TAG, this + "onReady()");
		super.onPttReady();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		/* clear old menu */
		menu.close();
		// Clearing the menu leaves this screen with no options items.
		menu.clear();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(this.layoutId, container, false);
		LogFile.logDebug(TAG, this + ".onCreateView()");

		if (view == null) {
			return null;
		}

		Button sendButton = (Button) view.findViewById(R.id.reportIssueSendButton);

		sendButton.setOnClickListener(new ReportIssueClickListener(this));

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFile.logDebug(TAG, this + ".onDestroy()");
	}
}
