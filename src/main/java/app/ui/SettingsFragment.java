/*
 * Top-level settings menu with seven buttons, each opening one settings page. onViewCreated makes
 * the fragment the click listener of every button. onClick maps the clicked id to a new page
 * fragment and pushes it through the activity's addFragment. The options menu is enabled but
 * emptied, and views are cached by id with the cache dropped when the view is destroyed.
 */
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

public final class SettingsFragment extends BaseFragment implements View.OnClickListener {
    public HashMap viewCache;

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.Menu_Settings);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.layoutId = R.layout.settings;
        // Without this, onCreateOptionsMenu would not be called. That callback then clears the
        // menu, so the screen shows no option items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            // Drops views of the destroyed hierarchy, so after recreation findCachedView looks
            // them up in the new one.
            cache.clear();
        }
    }

    // Looks up views once and caches them by id
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                // Before the view exists, returns null and caches nothing, so a later call tries
                // again.
                return null;
            }
            view = rootView.findViewById(viewId);
            // A null result is stored too, but get yields null again, so a missing id is searched
            // on every call.
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    // Opens the settings page belonging to the clicked button
    @Override
    public void onClick(View view) {
        BaseFragment fragment;
        if (view == null) {
            return;
        }
        // Each click creates a fresh fragment, so repeated clicks push new instances. The location
        // button opens PresenceSettingsFragment, and the accessories button opens
        // BluetoothSettingsFragment.
        switch (view.getId()) {
            case R.id.accessoriesButton:
                fragment = new BluetoothSettingsFragment();
                break;
            case R.id.appearanceButton:
                fragment = new AppearanceSettingsFragment();
                break;
            case R.id.audioButton:
                fragment = new AudioSettingsFragment();
                break;
            case R.id.behaviourButton:
                fragment = new BehaviourSettingsFragment();
                break;
            case R.id.callsButton:
                fragment = new CallsSettingsFragment();
                break;
            case R.id.deviceButton:
                fragment = new DevicesSettingsFragment();
                break;
            case R.id.locationButton:
                fragment = new PresenceSettingsFragment();
                break;
            // Any other id only logs and opens nothing.
            default:
                LogFile.logDebug("SettingsFragment", "Unknown button clicked");
                fragment = null;
                break;
        }
        if (fragment != null) {
            PTTActivity pttActivity = getPttActivity();
            // When getPttActivity returns null, the new fragment is dropped and nothing is shown.
            if (pttActivity != null) {
                pttActivity.addFragment(fragment);
            }
        }
    }

    /**
     * Each of the seven buttons must exist in the settings layout, because a null from
     * findCachedView is dereferenced here.
     */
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
