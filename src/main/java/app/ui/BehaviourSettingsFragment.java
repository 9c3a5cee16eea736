package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import java.util.HashMap;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Fragment with application behaviour settings.
 */
public final class BehaviourSettingsFragment extends AbstractSettingsFragment {

    public HashMap viewCache;

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.settings_behaviour);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must name the layout holding the four switches listed below and bound in onViewCreated.
        layoutId = R.layout.settings_behaviour;

        // Maps each switch view to its setting id.
        setSettingIds(MapsKt.hashMapOf(new Pair[]{
                new Pair<>(Integer.valueOf(R.id.autoStartButton), Integer.valueOf(39)),
                new Pair<>(Integer.valueOf(R.id.autoConnectButton), Integer.valueOf(31)),
                new Pair<>(Integer.valueOf(R.id.wakeUpScreenButton), Integer.valueOf(40)),
                new Pair<>(Integer.valueOf(R.id.foregroundButton), Integer.valueOf(41))}));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the entries are dropped; the map object is kept for later lookups.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Each id is looked up once and reused. Returns null, without caching, while getView() is null. A null
     * from findViewById is stored, but a stored null reads as a miss, so it is looked up again
     * next time.
     */
    public View findViewCached(int id) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap cache = this.viewCache;
        view = (View) cache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            cache.put(id, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Each cast assumes the layout declares these ids as SwitchSetting views.
        SwitchSetting autoStartButton = (SwitchSetting) findViewCached(R.id.autoStartButton);
        bindSwitch(autoStartButton);

        SwitchSetting autoConnectButton = (SwitchSetting) findViewCached(R.id.autoConnectButton);
        bindSwitch(autoConnectButton);

        SwitchSetting wakeUpScreenButton = (SwitchSetting) findViewCached(R.id.wakeUpScreenButton);
        bindSwitch(wakeUpScreenButton);

        SwitchSetting foregroundButton = (SwitchSetting) findViewCached(R.id.foregroundButton);
        bindSwitch(foregroundButton);
    }

    @Override // app.ui.AbstractSettingsFragment
    public void onBindSettings() {
        // Clears cached views so later lookups search the current view tree again.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
