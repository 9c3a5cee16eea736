package app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import app.attachment.LogFile;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.widget.ButtonSetting;
import com.goptt.ptt.R;

import java.util.HashMap;

/**
 * Top settings menu. Each button opens its own settings page.
 */
public final class SettingsFragment extends BaseFragment implements View.OnClickListener {
    public HashMap viewCache;

    @Override
    public String getTitle() {
        String s = DornefenPushToTalk.getStringById(R.string.Menu_Settings);
        return s;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.layoutId = R.layout.settings;
        // The options menu is enabled only so onCreateOptionsMenu can clear it, leaving this page
        // with an empty menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks up views once and caches them by id
    public View findCachedView(int i2) {
        // The cache is created lazily and cleared in onDestroyView so views from an old hierarchy
        // are not returned.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i2));
        if (view == null) {
            View view2 = getView();
            // Before the view exists, this returns null and caches nothing. onViewCreated uses the
            // result without a check.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i2);
            // A null result is cached but reads back as a miss, so the lookup repeats.
            this.viewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }

    // Opens the settings page belonging to the clicked button
    @Override
    public void onClick(View view) {
        BaseFragment pttFragment;
        // A null view is ignored.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.accessoriesButton:
                pttFragment = new BluetoothSettingsFragment();
                break;
            case R.id.appearanceButton:
                pttFragment = new AppearanceSettingsFragment();
                break;
            case R.id.audioButton:
                pttFragment = new AudioSettingsFragment();
                break;
            case R.id.behaviourButton:
                pttFragment = new BehaviourSettingsFragment();
                break;
            case R.id.callsButton:
                pttFragment = new CallsSettingsFragment();
                break;
            case R.id.deviceButton:
                pttFragment = new DevicesSettingsFragment();
                break;
            case R.id.locationButton:
                pttFragment = new PresenceSettingsFragment();
                break;
            default:
                // An unknown id only logs. Nothing is opened.
                LogFile.logDebug("SettingsFragment", "Unknown button clicked");
                pttFragment = null;
                break;
        }
        if (pttFragment != null) {
            PTTActivity pttActivity = getPttActivity();
            // Without an attached activity, the click does nothing.
            if (pttActivity != null) {
                pttActivity.addFragment(pttFragment);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ((ButtonSetting) findCachedView(R.id.behaviourButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(R.id.callsButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(R.id.audioButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(R.id.deviceButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(R.id.locationButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(R.id.accessoriesButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(R.id.appearanceButton)).setOnClickListener(this);
    }
}
