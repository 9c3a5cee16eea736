package app.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.attachment.LogFile;
import app.audio.License;
import app.audio.PartnerInfo;

import com.dornefen.ptt.DornefenPushToTalk;
import com.goptt.ptt.R;

import java.util.Calendar;

public class AboutFragment extends BaseFragment {

	private static final String TAG = "AboutFragment";

	public int counter = 0;
	
	@Override
	public String getTitle() {
		return DornefenPushToTalk.getStringById(R.string.Menu_About);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.logDebug(TAG, this + ".onCreate()");
		// Must be set before onCreateView runs, because it inflates whichever layout id this holds.
		layoutId = R.layout.about;
		// Needed so that onCreateOptionsMenu is called, which then empties the menu for this
		// screen.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPttReady() {
		LogFile.logDebug(TAG, this + "onReady()");
		super.onPttReady();
		
		TextView copyrightTextView = (TextView) findChildView(R.id.copyright);
		ImageView logoImageView = (ImageView) findChildView(R.id.main_logo);
		
		PartnerInfo partner = License.getInstance().getPartner();
		logoImageView.setImageResource(partner.logoResId);
		copyrightTextView.setText(getString(partner.copyrightTextId, "" + Calendar.getInstance().get(Calendar.YEAR)));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// clear menu
		menu.clear();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view; if
		// inflation gives null, no view is returned.
		View view = inflater.inflate(layoutId, container, false);
		if (view == null) {
			return null;
		}

		// get elements from view
		TextView version = (TextView) view.findViewById(R.id.version);
		View logoView = view.findViewById(R.id.main_logo);
		TextView tvPpAbout = (TextView) view.findViewById(R.id.tv_pp_about);
	    
		
		// Without this movement method, links in the text would show but not respond to taps.
		tvPpAbout.setMovementMethod(LinkMovementMethod.getInstance());
		
		// check if we're on the login screen
		Button reportIssueButton = (Button) view.findViewById(R.id.reportIssueButton);
		// With no arguments at all, the report button stays visible but gets no listener, and the
		// logo gets none either.
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getBoolean returns false when the key is absent, so a bundle without this key hides
			// the button.
			boolean isAboutLoginScreen = bundle.getBoolean("IS_ABOUT_LOGIN_SCREEN");
			
			if (isAboutLoginScreen) { // on login screen
				reportIssueButton.setOnClickListener(new ReportIssueOpenListener(this));
				logoView.setOnClickListener(new LogoClickListener(this));
			} else { // from 'About' entry in main menu, hide 'Report issue' button
				reportIssueButton.setVisibility(View.GONE);

			}
		}
			
		// Any failure while looking up the package is only logged, so the view is still returned
		// and the version text keeps its layout default.
		try {
			Activity activity = getHostActivity();
			if (activity != null) {
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				// The AppVersion string is a format pattern that receives versionName as its
				// argument.
				version.setText(String.format(getString(R.string.About_AppVersion), packageInfo.versionName));
			}
		} catch (Exception e) {
			LogFile.logDebug(TAG, "AboutFragment.onCreate(): Exception: " + e);
		}

		// Skipped when there is no service, leaving its background state unchanged.
		if (pttService != null) {
			pttService.setInBackground(false);
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFile.logDebug(TAG, this + ".onDestroy()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// hide keyboard
		Activity activity = getActivity();
		View rootView = getView();
		// Hiding needs both the activity for the input service and the root view for its window
		// token; if either is missing, nothing is done.
		if (activity != null && rootView != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
			}
		}
	}
	
}
