/*
 * Call settings page built on AbstractSettingsFragment. onCreate chooses the layout and gives the
 * base class a map from five switch view ids to setting codes. onViewCreated binds each switch
 * through bindSwitch. onView turns one of incoming calls or auto answer off when a click leaves
 * both on, then passes the click to the base class. The voice recording switch is hidden when the
 * native license reports that feature off. Views are looked up lazily and kept in viewCache, which
 * is emptied when the view is destroyed or the settings are rebound.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.audio.License;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class CallsSettingsFragment extends AbstractSettingsFragment {
    /**
     * Created by findCachedView on first use, and maps boxed view ids to views of the current
     * hierarchy. It is cleared in onDestroyView and onBindSettings so views from a discarded
     * hierarchy are not returned.
     */
    public HashMap viewCache;

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.settings_calls);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.layoutId = R.layout.settings_calls;
        // Switch view ids paired with their setting codes
        setSettingIds(MapsKt.hashMapOf(new Pair(Integer.valueOf(R.id.incomingCallButton), 3), new Pair(Integer.valueOf(R.id.incomingCallbackButton), 2), new Pair(Integer.valueOf(R.id.autoAnswerButton), 1), new Pair(Integer.valueOf(R.id.autoChangeActiveCallButton), 64), new Pair(Integer.valueOf(R.id.voiceRecordingButton), 114)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onView(View view) {
        // Incoming calls and auto answer exclude each other: the switch not just touched is turned off
        if (((SwitchSetting) findCachedView(R.id.incomingCallButton)).isChecked() && ((SwitchSetting) findCachedView(R.id.autoAnswerButton)).isChecked()) {
            // The else branch covers every other clicked switch, including auto answer itself:
            // clicking voice recording while both are on turns incoming calls off.
            if (view.getId() == R.id.incomingCallButton) {
                ((SwitchSetting) findCachedView(R.id.autoAnswerButton)).setChecked(false);
            } else {
                ((SwitchSetting) findCachedView(R.id.incomingCallButton)).setChecked(false);
            }
        }
        // Runs after the adjustment, so the base class handles the click with at most one of the
        // two switches on.
        super.onView(view);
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
            // A null lookup result is stored as well, but get then yields null again, so a missing
            // id is searched on every call.
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        SwitchSetting incomingCallSwitch = (SwitchSetting) findCachedView(R.id.incomingCallButton);
        bindSwitch(incomingCallSwitch);
        SwitchSetting incomingCallbackSwitch = (SwitchSetting) findCachedView(R.id.incomingCallbackButton);
        bindSwitch(incomingCallbackSwitch);
        SwitchSetting autoAnswerSwitch = (SwitchSetting) findCachedView(R.id.autoAnswerButton);
        bindSwitch(autoAnswerSwitch);
        SwitchSetting autoChangeActiveCallSwitch = (SwitchSetting) findCachedView(R.id.autoChangeActiveCallButton);
        bindSwitch(autoChangeActiveCallSwitch);
        SwitchSetting voiceRecordingSwitch = (SwitchSetting) findCachedView(R.id.voiceRecordingButton);
        bindSwitch(voiceRecordingSwitch);
        PttpLicense license = License.getInstance();
        if (!PttpModuleJNI.PttpLicense_isVoiceRecordingOn(license.swigCPtr, license)) {
            RelativeLayout layout = (SwitchSetting) findCachedView(R.id.voiceRecordingButton);
            // 8 is View.GONE, so the switch leaves the layout entirely even though it was already
            // bound above.
            layout.setVisibility(8);
        }
    }

    @Override
    public void onBindSettings() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            // Emptying the cache makes later findCachedView calls search the current root view
            // again.
            cache.clear();
        }
    }
}
