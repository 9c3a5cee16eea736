/*
 * Writes the unit choice from the appearance screen's radio group into the PTT settings whenever
 * the checked button changes.
 */
package app.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;

/**
 * Listener for metric system setting.
 */
public final class MetricSystemCheckListener implements RadioGroup.OnCheckedChangeListener
{
	public final AppearanceSettingsFragment fragment;
	
	/**
	 * Constructor.
	 *
	 * @param fragment the appearance fragment
	 */
	public MetricSystemCheckListener(AppearanceSettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		PTTService ptt = this.fragment.pttService;
		// Reads the metric button rather than checkedId, so setting 65 becomes true when metric is
		// checked and false for any other choice.
		RadioButton metricSystemMode = (RadioButton) this.fragment.findCachedView(R.id.MetricSystemMode);
		boolean isChecked = metricSystemMode.isChecked();
		ptt.getPttp().getSettings().setBool(65, isChecked);
	}
}
