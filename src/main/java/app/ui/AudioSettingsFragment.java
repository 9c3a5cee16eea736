package app.ui;

import android.os.Bundle;
import android.view.View;

import app.audio.AudioControl;
import app.di.component.AppComponent;
import app.di.component.AppGraph;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.widget.SliderSetting;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Settings screen for audio options. Clicking the icon on a floor-event switch also plays that
 * event's sound.
 */
public final class AudioSettingsFragment extends AbstractSettingsFragment {
    public final AudioControl floorController;
    public HashMap viewCache;

    public AudioSettingsFragment() {
        AppComponent component = DornefenPushToTalk.getAppComponent();
        Intrinsics.checkNotNullExpressionValue(component, "DornefenPushToTalk.getComponent()");
        // The cast assumes the component is an AppGraph. Any other implementation throws
        // ClassCastException here.
        this.floorController = ((AppGraph) component).getAudioControl();
    }

    @Override
    public String getTitle() {
        String title = DornefenPushToTalk.getStringById(R.string.settings_audio);
        Intrinsics.checkNotNullExpressionValue(title, "DornefenPushToTalk.getStri\u2026(R.string.settings_audio)");
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.settings_audio;
        // each setting view id paired with the setting it edits
        Pair[] settingIds = new Pair[]{new Pair<>(R.id.switchEchoNoiseCancellation, 60), new Pair<>(R.id.sliderAmplifyPlaybackVolume, 43), new Pair<>(R.id.sliderAmplifyRecordingVolume, 46), new Pair<>(R.id.switchFloorGranted, 15), new Pair<>(R.id.switchFloorRelease, 16), new Pair<>(R.id.switchFloorTaken, 17), new Pair<>(R.id.switchFloorRevoke, 18)};
        // Every view bound in onViewCreated is in this list except sliderVolume, which is wired separately.
        this.setSettingIds(MapsKt.hashMapOf(settingIds));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views after super.onDestroyView, so a later lookup searches the current root instead of
        // returning old views.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Looks up a view by id under getView() and caches it per id. While that is null it returns null and
     * caches nothing. A null lookup result is stored, but it counts as a miss, so it is searched
     * again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view  = (View)this.viewCache.get(id);
        if (view == null) {
            view = getView();
            if (view == null) {
                return null;
            }

            view = view.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Binds every setting view, then wires the system volume slider and the floor-sound icons.
     * Icon positions 0–3 must match FloorActionListener's order: granted, release, taken, revoke.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        SwitchSetting switchSetting = (SwitchSetting)this.findCachedView(R.id.switchEchoNoiseCancellation);
        Intrinsics.checkNotNullExpressionValue(switchSetting, "switchEchoNoiseCancellation");
        this.bindSwitch(switchSetting);
        SliderSetting sliderSetting = (SliderSetting)this.findCachedView(R.id.sliderAmplifyPlaybackVolume);
        Intrinsics.checkNotNullExpressionValue(sliderSetting, "sliderAmplifyPlaybackVolume");
        this.bindSlider(sliderSetting);
        sliderSetting = (SliderSetting)this.findCachedView(R.id.sliderAmplifyRecordingVolume);
        Intrinsics.checkNotNullExpressionValue(sliderSetting, "sliderAmplifyRecordingVolume");
        this.bindSlider(sliderSetting);
        switchSetting = (SwitchSetting)this.findCachedView(R.id.switchFloorGranted);
        Intrinsics.checkNotNullExpressionValue(switchSetting, "switchFloorGranted");
        this.bindSwitch(switchSetting);
        switchSetting = (SwitchSetting)this.findCachedView(R.id.switchFloorRelease);
        Intrinsics.checkNotNullExpressionValue(switchSetting, "switchFloorRelease");
        this.bindSwitch(switchSetting);
        switchSetting = (SwitchSetting)this.findCachedView(R.id.switchFloorTaken);
        Intrinsics.checkNotNullExpressionValue(switchSetting, "switchFloorTaken");
        this.bindSwitch(switchSetting);
        switchSetting = (SwitchSetting)this.findCachedView(R.id.switchFloorRevoke);
        Intrinsics.checkNotNullExpressionValue(switchSetting, "switchFloorRevoke");
        this.bindSwitch(switchSetting);
        ((SliderSetting)this.findCachedView(R.id.sliderVolume)).setMax(100);
        // sliderVolume holds a 0–100 percentage. Without an activity it keeps its default value
        // and gets no listener.
        PTTActivity pttActivity = this.getPttActivity();
        if (pttActivity != null) {
            Intrinsics.checkNotNullExpressionValue(pttActivity, "pttActivity");
            // Doubles keep the fraction: 7 of 15 gives 46.67, shown as 46. A zero maximum gives
            // NaN or infinity instead of throwing.
            double volume = (double)pttActivity.audioManager.getStreamVolume(pttActivity.getVolumeControlStream());
            double maxVolume = (double)pttActivity.audioManager.getStreamMaxVolume(pttActivity.getVolumeControlStream());
            double percent = 100;
            // current stream volume as a percentage of its maximum
            ((SliderSetting)this.findCachedView(R.id.sliderVolume)).setValue((int)(volume / maxVolume * percent));
            ((SliderSetting)this.findCachedView(R.id.sliderVolume)).setOnValueChangeListener(new VolumeChangeListener(pttActivity));
        }

        ((SwitchSetting)this.findCachedView(R.id.switchFloorGranted)).setOnIconClickListener(new FloorActionListener(0, this));
        ((SwitchSetting)this.findCachedView(R.id.switchFloorRelease)).setOnIconClickListener(new FloorActionListener(1, this));
        ((SwitchSetting)this.findCachedView(R.id.switchFloorTaken)).setOnIconClickListener(new FloorActionListener(2, this));
        ((SwitchSetting)this.findCachedView(R.id.switchFloorRevoke)).setOnIconClickListener(new FloorActionListener(3, this));
    }

    /**
     * Same clearing as onDestroyView. The map is kept and refilled by later lookups.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
