package app.ptt.view;

import android.widget.SeekBar;

import com.dornefen.widget.SliderSetting;

/**
 * Passes every progress change of the slider's SeekBar, by the user or by setValue, on to the
 * slider's value listener.
 */
public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final SliderSetting slider;

    public SliderChangeListener(SliderSetting slider) {
        this.slider = slider;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.slider.getOnValueChangeListener() != null) {
            this.slider.getOnValueChangeListener().onView(this.slider);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
