/*
 * Shows and edits the account and network settings of the push-to-talk service, which are kept in
 * two stores: the service's native settings object, addressed by numeric keys, and the app's
 * shared preferences. onCreateView binds every view field and gets the preferences, so it must run
 * before onPttReady. onPttReady then fills the views from both stores and builds the bearer and
 * configuration spinners. When a license is present, its description is the only configuration
 * entry and the fields it supplies are locked. The save button validates the input, writes it back
 * to both stores, and closes the screen.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import app.attachment.LogFile;
import app.audio.BearerInfo;
import app.audio.License;
import app.audio.NetworkBearer;
import app.audio.PttPreferences;
import app.util.ScreenSizeHelper;
import app.sip.SipAddress;
import app.text.DomainFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccountFragment extends BaseFragment {
	/**
	 * Set in onCreateView. Values are read through prefs.prefs, changes are staged through
	 * prefs.editor, and they are only persisted when the save handler calls commitPreferences.
	 */
	public PttPreferences prefs;

	public TextView userUriView;
	public EditText userDomainView;
	public EditText nicknameView;
	public EditText proxyUriView;
	public EditText xdmsUrlView;
	public EditText rcsUrlView;
	public Spinner bearerSpinner;
	public Spinner configurationSpinner;
	public EditText maxSessionsView;
	public EditText maxAdhocSizeView;
	public EditText t10View;
	public EditText t10MaxTryView;
	public EditText t11View;
	public EditText t11MaxTryView;
	public EditText t13View;
	public EditText jitterView;
	public EditText sipPortView;
	public EditText mtuView;
	public EditText mssView;
	public EditText rtpStartPort;
	public EditText rtpEndPort;
	public EditText tbRequestPaddingView;
	public EditText tbcpRepeatView;
	public Spinner sipTransportSpin;
	public SwitchSetting presenceCheckBox;
	public SwitchSetting natDetectionCheckBox;
	public EditText stillAliveTxView;
	public EditText stillAliveRxView;
	public EditText stillAliveWarnView;
	/**
	 * Stays empty until onPttReady reads it. The domain watcher builds the URI label from it, so
	 * any edit made before then shows an empty user part.
	 */
	public String userName = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.logDebug("AccountFragment", this + ".onCreate()");

		setHasOptionsMenu(true);

		// onCreateView inflates this layout, so it must be set before the view is created.
		layoutId = R.layout.account;
	}

	@Override
	public void onPttReady(){
		LogFile.logDebug("AccountFragment", this + ".onReady()");
		super.onPttReady();
		// Always ends up with exactly one entry: the license description when a license exists, or
		// the manual-settings label otherwise.
		ArrayList<String> configurations_descs = new ArrayList<String>();

		PttpSettings pttp_settings = pttService.getSettings();

		// Each native key read here is written back under the same key by the save handler, except
		// the one that fills userName, which this screen only displays.
		userName = pttp_settings.getString(22);

		String userDomain = pttp_settings.getString(23);
		String nickname = pttp_settings.getString(5);

		String proxyUri = pttp_settings.getString(9);

		String xdmsUrl = pttp_settings.getString(11);
		String rcsUrl = pttp_settings.getString(30);

		Integer sipPort = pttp_settings.getInt(8);
		Boolean presence = pttp_settings.getBool(27);
		Integer transportIdx = pttp_settings.getInt(38);
		Integer minRtpPort = pttp_settings.getInt(28);
		Integer maxRtpPort = pttp_settings.getInt(29);

		rtpStartPort.setText(minRtpPort.toString());
		rtpEndPort.setText(maxRtpPort.toString());

		Integer stillAliveTx = pttp_settings.getInt(34);
		Integer stillAliveRx = pttp_settings.getInt(35);
		Integer stillAliveWarn = pttp_settings.getInt(36);

		stillAliveTxView.setText(stillAliveTx.toString());
		stillAliveRxView.setText(stillAliveRx.toString());
		stillAliveWarnView.setText(stillAliveWarn.toString());

		// The defaults 8 and 60 apply only when the preference has never been saved. The save
		// handler writes these same keys.
		Integer maxSessions = prefs.prefs.getInt("simultaneus_session", 8);
		Integer maxGroupSize = prefs.prefs.getInt("max_adhoc_group_size", 60);

		Integer t11 = prefs.getT11();
		Integer t11_max_try = prefs.getT11MaxTry();

		Integer t10 = prefs.getT10();
		Integer t10_max_try = prefs.getT10MaxTry();

		Integer t13 = prefs.getT13();

		Integer jitter = prefs.getJitter();

		Integer mtu = prefs.getMtu();
		Integer mss = prefs.getMss();

		Integer tbRequestPadding = prefs.getTbRequestPadding();
		Integer tbcpRepeat = prefs.getTbcpRepeat();
		Boolean natDetection = prefs.getNatDetection();

		//Preconfigured account
		PttpLicense license = License.getInstance();
		Activity activity = getPttActivity();
		if (license != null) {
			configurations_descs.add(PttpModuleJNI.PttpLicense_getDescription(license.swigCPtr, license));

			// The chosen proxy only decides whether the proxy field gets locked. The text shown in
			// that field still comes from the stored settings.
			SipAddress proxy;
			// Every license call in this block is serialized with any other code that synchronizes
			// on License.class.
			synchronized (License.class) {
				// Obtain a list of SIP proxies
				ArrayList<SipAddress> proxies = new ArrayList<SipAddress>();
				if (PttpModuleJNI.PttpLicense_getSipProxy(license.swigCPtr, license) != null){
					proxies.add(new SipAddress(PttpModuleJNI.PttpLicense_getSipProxy(license.swigCPtr, license)));
				}
				if (PttpModuleJNI.PttpLicense_getSipProxyAlt(license.swigCPtr, license) != null){
					proxies.add(new SipAddress(PttpModuleJNI.PttpLicense_getSipProxyAlt(license.swigCPtr, license)));
				}
				if (proxies.isEmpty()){
					proxy = null;
				} else if(ScreenSizeHelper.isPhone()){
					// Take the first proxy not on port 5060
					proxy = null;
					// Example on a phone: with proxies sip:a:5060 and sip:b:5061, the loop picks
					// sip:b:5061. If both use 5060, the loop finds nothing and the first one is
					// reused with ";transport=udp" appended.
					for (SipAddress address : proxies){
						int port = address.getPort();
						if (port != 5060){
							proxy = address;
							break;
						}
					}
					// None found: use the first one over UDP
					if (proxy == null){
						SipAddress firstProxy = proxies.get(0);
						proxy = new SipAddress(firstProxy.uri + ";transport=udp");
					}
				} else {
					// Devices that are not phones take the first proxy unchanged, whatever its
					// port.
					proxy = proxies.get(0);
				}
			}
			// Settings given by the license are not editable
			if (proxy != null){
				proxyUriView.setEnabled(false);
				proxyUriView.setFocusable(false);
				proxyUriView.setFocusableInTouchMode(false);
			}
			String licenceXdmsUrl = PttpModuleJNI.PttpLicense_getXdmsUri(license.swigCPtr, license);
			if (licenceXdmsUrl != null){
				xdmsUrlView.setEnabled(false);
				xdmsUrlView.setFocusable(false);
				xdmsUrlView.setFocusableInTouchMode(false);
			}
			String licenceRcsUrl = PttpModuleJNI.PttpLicense_getRcsContentServerUri(license.swigCPtr, license);
			if (licenceRcsUrl != null){
				rcsUrlView.setEnabled(false);
				rcsUrlView.setFocusable(false);
				rcsUrlView.setFocusableInTouchMode(false);
			}
		} else {
			configurations_descs.add(activity.getText(R.string.Account_ManualSettings).toString());
		}

		// This is only an initial label. Setting the domain text two lines below fires the watcher
		// from onCreateView, which rewrites the label in its own format.
		userUriView.setText(new StringBuilder("User URI (sip:")
				.append(userName).append("@").append(userDomain).append(")")
				.toString());
		userDomainView.setText(userDomain);
		nicknameView.setText(nickname);
		proxyUriView.setText(proxyUri);
		xdmsUrlView.setText(xdmsUrl);
		rcsUrlView.setText(rcsUrl);
		maxSessionsView.setText(maxSessions.toString());
		maxAdhocSizeView.setText(maxGroupSize.toString());
		t10View.setText(t10.toString());
		t10MaxTryView.setText(t10_max_try.toString());
		t11View.setText(t11.toString());
		t11MaxTryView.setText(t11_max_try.toString());
		t13View.setText(t13.toString());
		jitterView.setText(jitter.toString());
		sipPortView.setText(sipPort.toString());
		mtuView.setText(mtu.toString());
		mssView.setText(mss.toString());
		tbRequestPaddingView.setText(tbRequestPadding.toString());
		tbcpRepeatView.setText(tbcpRepeat.toString());
		presenceCheckBox.getViewCheckBox().setChecked(presence);
		natDetectionCheckBox.getViewCheckBox().setChecked(natDetection);

		//Bearer selection
		PttpLicense pttpLicense = License.getInstance();
		Context ctx = getAppContext();
		Uri carriers = NetworkBearer.carriersUri;

		// Bearer types: 0 = APN, 1 = Wi-Fi, 2 = any
		LinkedList<BearerInfo> bearers = new LinkedList<BearerInfo>();
		//Insert 'Any'
		bearers.add(new BearerInfo(ctx, 2, "Any", 0));

		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telephonyManager.getSimOperator();

		// The SIM operator string starts with a three-digit country code, and the rest is the
		// network code. For example, "310260" splits into mcc "310" and mnc "260". The length
		// check keeps substring from throwing; a string of exactly three characters gives an empty
		// mnc. Wi-Fi networks are also listed only inside this branch.
		if (networkOperator != null && networkOperator.length() >= 3) {
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3);
			LogFile.logDebug("DataBearer", "Got: " + networkOperator + " mcc: " + mcc + " mnc: " + mnc);
			// The APN table is queried only below API level 17. Each row becomes a type-0 bearer,
			// named from the "name" column and identified by the "_id" column.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Cursor cursor = ctx.getContentResolver().query(carriers,
						new String[]{"_id", "name", "mcc", "mnc", "apn"},
						"mcc == '" + mcc + "' AND mnc == '" + mnc + "'", null, null);
				LogFile.logDebug("DataBearer", "DataBearer. Got " + cursor.getCount() + " APN's");
				while (cursor.moveToNext()) {
					BearerInfo item = new BearerInfo(ctx, 0, cursor.getString(1), cursor.getInt(0));
					bearers.add(item);
				}
				cursor.close();
			}

			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			// getConfiguredNetworks can return null, which the next line guards against. Each
			// saved network becomes a type-1 bearer, keyed by its SSID and networkId.
			List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
			if (networkList != null) {
				LogFile.logDebug("DataBearer", "Found " + networkList.size() + " wifi networks");
				for (WifiConfiguration i : networkList) {
					BearerInfo item = new BearerInfo(ctx, 1, i.SSID, i.networkId);
					bearers.add(item);
				}
			}
		}
		for(BearerInfo bearer_i: bearers){
			if(bearer_i.type == 2 && bearer_i.name.equals("Any")) {
				bearers.clear();
				bearers.add(bearer_i);
				break;
			}
		}
		// A stored type of -1 means no bearer has been saved yet. With a license, the bearer name
		// is then taken from the license string minus its first four characters (for example,
		// "abcdNet" gives "Net") and its type becomes 0. The length check guarantees a non-empty
		// name.
		int bearerType = prefs.prefs.getInt("bearer_type", -1);
		String bearerName = prefs.prefs.getString("bearer_name", null);
		if (pttpLicense != null && bearerType == -1) {
			String licenceBearerName = pttpLicense.getBearer();
			if (licenceBearerName != null && licenceBearerName.length() > 4) {
				bearerName = licenceBearerName.substring(4);
			}
			bearerType = 0;
		}
		// An exact type-and-name match always overwrites the index, so the last exact match wins.
		// A type-2 entry is taken only while nothing is chosen yet. Example: for [Any, apnA,
		// wifiB] with a stored type 1 named wifiB, i=0 sets 0, then i=2 sets 2. With no match and
		// no type-2 entry, the index stays -1.
		int selectedIdx = -1;
		LogFile.logDebug("AccountFragment", "AccountFragment. Got " + bearers.size() + " bearers");
		for (int i = 0; i < bearers.size(); i++) {
			BearerInfo item = bearers.get(i);
			LogFile.logDebug("AccountFragment", "Loaded bearer " + i + ": [" + item.type + "] " + item.name);
			if ((item.type == bearerType && item.name.equals(bearerName)) || (item.type == 2 && selectedIdx == -1)) {
				selectedIdx = i;
			}
		}

		//Fill the spinner with available bearers
		Activity activity2 = getPttActivity();
		if (activity2 != null) {
			// The adapter gets an array snapshot of the bearer list, so later changes to the list
			// do not reach the spinner.
			ArrayAdapter<BearerInfo> bearerAdapter = new ArrayAdapter<BearerInfo>(activity2, android.R.layout.simple_spinner_item, bearers.toArray(new BearerInfo[0]));
			bearerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bearerSpinner.setAdapter(bearerAdapter);
			bearerSpinner.setPrompt(activity2.getText(R.string.Account_SelectDataBearer));

			//Select current bearer
			bearerSpinner.setSelection(selectedIdx);
		}

		// A stored transport index of -1 means none was chosen, so the first transport is shown.
		if(transportIdx != -1) {
			sipTransportSpin.setSelection(transportIdx);
		} else {
			sipTransportSpin.setSelection(0);
		}

		//Fill the spinner with available configurations
		if (activity != null) {
			ArrayAdapter<String> configurationAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, configurations_descs);
			configurationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			configurationSpinner.setPrompt(getString(R.string.Account_SelectConfiguration));
			configurationSpinner.setAdapter(configurationAdapter);
			// The adapter holds a single configuration entry, so position 0 is always that entry.
			configurationSpinner.setSelection(0);
		}

		// Activate save button
		Button saveButton = (Button) findChildView(R.id.saveButton);
		// Checks run in a fixed order: domain, proxy, XDMS URL, RCS URL, RTP ports, then the
		// numeric fields. The first failure shows one message and leaves fullConfig false, so
		// nothing is written to either store.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean fullConfig = true;

				// The proxy is lowercased before it is checked, so a "SIP:" prefix also counts as
				// a prefix below and the value is stored in lowercase.
				String proxy = proxyUriView.getText().toString().toLowerCase();
				String newXdmsUrl = xdmsUrlView.getText().toString();
				String newRcsUrl = rcsUrlView.getText().toString();
				String userDomain = userDomainView.getText().toString();
				int newTransportPref = sipTransportSpin.getSelectedItemPosition();
				int minRtpPort;
				int maxRtpPort;
				try {
					minRtpPort = Integer.parseInt(rtpStartPort.getText().toString());
					maxRtpPort = Integer.parseInt(rtpEndPort.getText().toString());
				} catch (NumberFormatException e) {
					// An empty or unreadable port is reported as a bad port below.
					minRtpPort = maxRtpPort = -1;
				}

				PttpSettings pttp_settings = pttService.getSettings();

				if(userDomain.isEmpty()) {
					fullConfig = false;
					showSnackBarResId(R.string.Account_BadDomain);
				} else if (proxy.isEmpty()) {
					fullConfig = false;
					showSnackBarResId(R.string.Account_BadProxyUri);
				} else {
					boolean proxyOk = true;
					for (String i : proxy.split(":")) {
						String[] proxyIP = i.split("\\.");
						if (proxyIP.length != 4) {
							continue;
						}
						// Only the first dotted part is checked; a non-numeric part ends the check
						for (String strIP : proxyIP) {
							try {
								if (Integer.parseInt(strIP) > 255) {
									proxyOk = false;
									break;
								}
							} catch (NumberFormatException e) {
								break;
							}
						}
						break;
					}
					if (proxyOk) {
						// Adding the prefix here means the proxy written to the native settings
						// always starts with "sip:".
						if (!proxy.startsWith("sip:")) {
							proxy = "sip:" + proxy;
						}
						// The XDMS URL is required and must match the web-URL pattern. The RCS URL
						// may be left empty and is checked only when it is filled in.
						if (newXdmsUrl.isEmpty() || !Patterns.WEB_URL.matcher(newXdmsUrl).matches()) {
							showSnackBarResId(R.string.Account_BadXDMSURL);
							fullConfig = false;
						} else if (!newRcsUrl.isEmpty() && !Patterns.WEB_URL.matcher(newRcsUrl).matches()) {
							showSnackBarResId(R.string.Account_BadRCSURL);
							fullConfig = false;
						} else {
							// getSelectedItemPosition returns -1 when nothing is selected. Any
							// index outside the adapter falls back to the first transport.
							if (newTransportPref < 0 || newTransportPref >= sipTransportSpin.getCount()) {
								newTransportPref = 0;
							}
							// Both ports must lie in 1024–65535 inclusive. Unparsable input
							// arrives here as -1 and fails this test. A range with equal start and
							// end, such as 5000–5000, is accepted.
							if (minRtpPort < 1024 || minRtpPort > 65535 || maxRtpPort < 1024 || maxRtpPort > 65535) {
								showSnackBarResId(R.string.Account_BadRTPPort);
								fullConfig = false;
							} else if (minRtpPort > maxRtpPort) {
								showSnackBarResId(R.string.Account_BadRTPRange);
								fullConfig = false;
							} else {
								// The numbers read below must all be readable before any of them
								// is staged or written; the first one that is not is reported.
								for (EditText numberView : new EditText[] {maxSessionsView, maxAdhocSizeView, t11View, t11MaxTryView,
										t10View, t10MaxTryView, t13View, jitterView, mtuView, mssView, tbRequestPaddingView,
										tbcpRepeatView, sipPortView, stillAliveTxView, stillAliveRxView, stillAliveWarnView}) {
									try {
										Integer.parseInt(numberView.getText().toString());
									} catch (NumberFormatException e) {
										// The view's hint names the field in the message, so each
										// numeric field in the layout needs a meaningful hint.
										showSnackBar(getString(R.string.Account_BadNumber, numberView.getHint()));
										fullConfig = false;
										break;
									}
								}
							}
						}
					} else {
						fullConfig = false;
						showSnackBarResId(R.string.Account_BadProxyUri);
					}
				}

				// Every write comes after this return, so a failed check leaves both the
				// preferences and the native settings exactly as they were.
				if (!fullConfig) {
					return;
				}

				// Every successful save turns pre-established sessions off, whatever their
				// previous value.
				prefs.editor.putBoolean("pre_established_sessions", false);
				// Each of these parses already succeeded once in the check loop, so a bad number
				// would have returned before this point.
				prefs.editor.putInt("simultaneus_session", Integer.parseInt(maxSessionsView.getText().toString()));
				prefs.editor.putInt("max_adhoc_group_size", Integer.parseInt(maxAdhocSizeView.getText().toString()));

				prefs.editor.putInt("t11", Integer.parseInt(t11View.getText().toString()));
				prefs.editor.putInt("t11_max_try", Integer.parseInt(t11MaxTryView.getText().toString()));
				prefs.editor.putInt("t10", Integer.parseInt(t10View.getText().toString()));
				prefs.editor.putInt("t10_max_try", Integer.parseInt(t10MaxTryView.getText().toString()));
				prefs.editor.putInt("t13", Integer.parseInt(t13View.getText().toString()));
				prefs.editor.putInt("jitter", Integer.parseInt(jitterView.getText().toString()));

				prefs.editor.putInt("mtu", Integer.parseInt(mtuView.getText().toString()));
				prefs.editor.putInt("mss", Integer.parseInt(mssView.getText().toString()));
				prefs.editor.putBoolean("nat_detection", natDetectionCheckBox.getViewCheckBox().isChecked());

				prefs.editor.putInt("tb_request_padding", Integer.parseInt(tbRequestPaddingView.getText().toString()));
				prefs.editor.putInt("tbcp_repeat", Integer.parseInt(tbcpRepeatView.getText().toString()));

				// The native writes use the same keys that onPttReady reads, so the next time the
				// screen opens it shows what was saved here.
				PttpModuleJNI.PttpSettings_setString(pttp_settings.swigCPtr, pttp_settings, 23, userDomain);

				String nickname = nicknameView.getText().toString();
				PttpModuleJNI.PttpSettings_setString(pttp_settings.swigCPtr, pttp_settings, 5, nickname);

				PttpModuleJNI.PttpSettings_setString(pttp_settings.swigCPtr, pttp_settings, 9, proxy);
				PttpModuleJNI.PttpSettings_setString(pttp_settings.swigCPtr, pttp_settings, 11, newXdmsUrl);
				PttpModuleJNI.PttpSettings_setString(pttp_settings.swigCPtr, pttp_settings, 30, newRcsUrl);
				int sipPort = Integer.parseInt(sipPortView.getText().toString());
				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 8, sipPort);

				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 38, newTransportPref);

				boolean presen = presenceCheckBox.getViewCheckBox().isChecked();
				PttpModuleJNI.PttpSettings_setBool(pttp_settings.swigCPtr, pttp_settings, 27, presen);
				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 28, minRtpPort);
				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 29, maxRtpPort);

				int sTx = Integer.parseInt(stillAliveTxView.getText().toString());
				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 34, sTx);
				int sRx = Integer.parseInt(stillAliveRxView.getText().toString());
				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 35, sRx);
				int sWarn = Integer.parseInt(stillAliveWarnView.getText().toString());
				PttpModuleJNI.PttpSettings_setInt(pttp_settings.swigCPtr, pttp_settings, 36, sWarn);

				// The bearer is saved as a type and name pair, the same pair that onPttReady
				// matches when it restores the selection.
				BearerInfo selectedBearer = (BearerInfo) bearerSpinner.getSelectedItem();
				LogFile.logDebug("AccountFragment", new StringBuilder("AccountFragment.saveAccount() Bearer: [")
						.append(selectedBearer.type).append("] ").append(selectedBearer.name).toString());
				prefs.editor.putString("bearer_name", selectedBearer.name);
				prefs.editor.putInt("bearer_type", selectedBearer.type);

				// The native settings are synced only after every setter has run, and the
				// preferences are committed after that. The staged values become durable only at
				// these two calls.
				PttpModuleJNI.PttpSettings_sync(pttp_settings.swigCPtr, pttp_settings);
				prefs.commitPreferences();

				showSnackBarResId(R.string.Account_ConfigurationSaved);

				finish(true);

				// Clearing the back stack is skipped if the fragment is no longer attached to its
				// activity.
				PTTActivity activity = getPttActivity();
				if (activity != null) {
					activity.clearBackStack();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to the container; the fragment machinery adds
		// it later.
		View v = inflater.inflate(layoutId, container, false);
		LogFile.logDebug("AccountFragment", this + ".onCreateView()");

		if (v == null)
			return null;

		// Get the preferences to enable storing them
		prefs = PttPreferences.getInstance(getPttActivity());

		userUriView = (TextView) v.findViewById(R.id.tv_user_uri);
		// Get layout elements
		userDomainView = (EditText) v.findViewById(R.id.user_domain);
		nicknameView = (EditText) v.findViewById(R.id.nickname);
		proxyUriView = (EditText) v.findViewById(R.id.proxy_uri);
		xdmsUrlView = (EditText) v.findViewById(R.id.xdms_url);
		rcsUrlView = (EditText) v.findViewById(R.id.rcs_url);
		bearerSpinner = (Spinner) v.findViewById(R.id.bearer_spinner);
		configurationSpinner = (Spinner) v.findViewById(R.id.configuration_spinner);
		// Advanced settings
		LinearLayout advancedLayout = (LinearLayout) v.findViewById(R.id.advanced_layout);
			maxSessionsView = (EditText) v.findViewById(R.id.max_sessions);
			maxAdhocSizeView = (EditText) v.findViewById(R.id.max_adhoc_size);
			t10View = (EditText) v.findViewById(R.id.t10);
			t10MaxTryView = (EditText) v.findViewById(R.id.t10_max_try);
			t11View = (EditText) v.findViewById(R.id.t11);
			t11MaxTryView = (EditText) v.findViewById(R.id.t11_max_try);
			t13View = (EditText) v.findViewById(R.id.t13);
			jitterView = (EditText) v.findViewById(R.id.jitter);
			sipPortView = (EditText) v.findViewById(R.id.sip_port);
			mtuView = (EditText) v.findViewById(R.id.mtu);
			mssView = (EditText) v.findViewById(R.id.mss);
			rtpStartPort = (EditText) v.findViewById(R.id.rtp_start_port);
			rtpEndPort = (EditText) v.findViewById(R.id.rtp_end_port);

			tbRequestPaddingView = (EditText) v.findViewById(R.id.tb_request_padding);
			tbcpRepeatView = (EditText) v.findViewById(R.id.tbcp_repeat);

			sipTransportSpin = (Spinner) v.findViewById(R.id.sip_transport_spinner);
			presenceCheckBox = (SwitchSetting) v.findViewById(R.id.presence_checkbox);
			natDetectionCheckBox = (SwitchSetting) v.findViewById(R.id.nat_detection_checkbox);

			stillAliveTxView = (EditText) v.findViewById(R.id.still_alive_1);
			stillAliveRxView = (EditText) v.findViewById(R.id.still_alive_2);
			stillAliveWarnView = (EditText) v.findViewById(R.id.still_alive_3);

		// Keep the user URI in sync with the edited domain
		TextWatcher tw = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				userUriView.setText(getText(R.string.Account_UserURI) + " sip:" + userName + "@" + userDomainView.getText().toString());
			}
		};

		// setFilters replaces the field's whole filter array, so the DomainFilter is the only
		// input filter on the domain field.
		userDomainView.setFilters(new InputFilter[] {new DomainFilter() });
		// The watcher is attached here, before onPttReady sets the domain text, so that first
		// setText already triggers a label rebuild.
		userDomainView.addTextChangedListener(tw);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFile.logDebug("AccountFragment", this + ".onDestroy()");
	}
}
