/*
 * Shows the appearance settings screen, which has one switch bound through the base class and a
 * pair of radio buttons that choose metric or imperial units. onCreate sets the layout and maps
 * the switch view id to setting 42. onViewCreated binds the switch, checks the radio button that
 * matches the service's metric flag and attaches MetricSystemCheckListener, which writes later
 * changes back. Views are looked up through findCachedView, whose id-to-view map is emptied in
 * onDestroyView and onBindSettings so the next lookups search the current root view again.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import java.util.HashMap;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Allows the user to change the application's view settings.
 */
public final class AppearanceSettingsFragment extends AbstractSettingsFragment
{
	/**
	 * Maps view ids to views found in the root view; findCachedView creates it on first use.
	 */
	public HashMap viewCache;
	
	@Override
	public String getTitle()
	{
		return DornefenPushToTalk.getStringById(R.string.settings_appearance);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.layoutId = R.layout.settings_appearance;
		this.setSettingIds(MapsKt.hashMapOf(new Pair[] {new Pair(Integer.valueOf(R.id.showTalkButton), Integer.valueOf(42))}));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		HashMap map = this.viewCache;
		if (map != null)
		{
			map.clear();
		}
	}
	
	/**
	 * Returns the view with this id from the fragment's root view and remembers it for later
	 * calls; returns null while there is no root view. A null result is stored too, but get then
	 * yields null, so the next call searches again.
	 */
	public View findCachedView(int viewId) {
		if (this.viewCache == null)
		{
			this.viewCache = new HashMap();
		}

		HashMap cache = this.viewCache;
		View cached = (View)cache.get(Integer.valueOf(viewId));

		if (cached == null)
		{
			View rootView = getView();

			if (rootView == null)
			{
				return null;
			}

			View found = rootView.findViewById(viewId);
			cache.put(viewId, found);
			return found;
		} else
		{
			return cached;
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		SwitchSetting showTalkButton = (SwitchSetting) this.findCachedView(R.id.showTalkButton);
		this.bindSwitch(showTalkButton);
		PTTService ptt = this.pttService;
		Boolean metricSystem = ptt.getMetricSystem();

		// Exactly one button ends up checked to match the stored flag: false checks imperial and
		// true checks metric.
		if (!metricSystem)
		{
			RadioButton metricSystemMode = (RadioButton) this.findCachedView(R.id.MetricSystemMode);
			metricSystemMode.setChecked(false);
			RadioButton imperialSystemMode = (RadioButton) this.findCachedView(R.id.ImperialSystemMode);
			imperialSystemMode.setChecked(true);
		}
		else
		{
			RadioButton metricSystemMode = (RadioButton) this.findCachedView(R.id.MetricSystemMode);
			metricSystemMode.setChecked(true);
			RadioButton imperialSystemMode = (RadioButton) this.findCachedView(R.id.ImperialSystemMode);
			imperialSystemMode.setChecked(false);
		}

		// The listener is attached only after the initial check state is set, so setting that
		// state does not trigger a write back to the settings.
		RadioGroup radioGroup = (RadioGroup) this.findCachedView(R.id.MetricSystemRadioGroup);
		MetricSystemCheckListener listener = new MetricSystemCheckListener(this);
		radioGroup.setOnCheckedChangeListener(listener);
	}


	@Override
	public void onBindSettings()
	{
		HashMap map = this.viewCache;
		if (map != null)
		{
			map.clear();
		}
	}
}
