/*
 * Settings row with a title, a unit label and a SeekBar, inflated from slider_setting and set up
 * from ThemeAttrs.sliderSettingAttrs: index 0 is the max (default 100), 2 the title and 3 the
 * unit. The value and the max are read and written straight on the SeekBar. Seek-bar changes go to
 * a SliderChangeListener built around this view. The ValueSetting listener is only stored here and
 * handed out through getOnValueChangeListener. Child views are found through findCachedView, which
 * remembers each lookup by id.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.ThemeAttrs;
import app.attachment.ViewListener;
import app.ptt.view.SliderChangeListener;
import app.ptt.view.ValueSetting;

import com.goptt.ptt.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SliderSetting extends LinearLayout implements ValueSetting {

    /**
     * Map from view id to View, created on the first findCachedView call.
     */
    public HashMap viewCache;

    /**
     * Null until setOnValueChangeListener is called.
     */
    public ViewListener onValueChangeListener;

    public SliderSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        LayoutInflater.from(context).inflate(R.layout.slider_setting, this, true);
        // The SliderChangeListener is attached only inside this branch. A view built without XML
        // attributes gets no change listener and keeps the layout's max.
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, ThemeAttrs.sliderSettingAttrs, 0, 0);
            Intrinsics.checkNotNullExpressionValue(attributes, "context.obtainStyledAttr\u2026able.SliderSetting, 0, 0)");
            TextView titleView = (TextView) findCachedView(R.id.title);
            Intrinsics.checkNotNullExpressionValue(titleView, "title");
            titleView.setText(attributes.getString(2));
            TextView unitView = (TextView) findCachedView(R.id.unit);
            Intrinsics.checkNotNullExpressionValue(unitView, "unit");
            unitView.setText(attributes.getString(3));
            SeekBar seekBar = (SeekBar) findCachedView(R.id.slider);
            Intrinsics.checkNotNullExpressionValue(seekBar, "slider");
            // Without the attribute, the slider runs from 0 to 100.
            seekBar.setMax(attributes.getInt(0, 100));
            ((SeekBar) findCachedView(R.id.slider)).setOnSeekBarChangeListener(new SliderChangeListener(this));
            attributes.recycle();
        }
    }

    /**
     * Only the slider is disabled; the title and unit stay as they are, and no method here enables
     * it again.
     */
    public void disable() {
        disableSlider();
    }

    public void disableSlider() {
        SeekBar seekBar = (SeekBar) findCachedView(R.id.slider);
        Intrinsics.checkNotNullExpressionValue(seekBar, "slider");
        seekBar.setEnabled(false);
    }

    /**
     * Works like ButtonSetting's lookup: a null result is stored but found again on every call,
     * because get returns null for it.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(id, found);
        return found;
    }

    public final int getMax() {
        SeekBar seekBar = (SeekBar) findCachedView(R.id.slider);
        Intrinsics.checkNotNullExpressionValue(seekBar, "slider");
        return seekBar.getMax();
    }

    public ViewListener getOnValueChangeListener() {
        return this.onValueChangeListener;
    }

    /**
     * The SeekBar's progress, between 0 and getMax().
     */
    public final int getValue() {
        SeekBar seekBar = (SeekBar) findCachedView(R.id.slider);
        Intrinsics.checkNotNullExpressionValue(seekBar, "slider");
        return seekBar.getProgress();
    }

    /**
     * SeekBar clamps progress to the new max, so with value 80, setMax(50) leaves the value at 50.
     */
    public final void setMax(int max) {
        SeekBar seekBar = (SeekBar) findCachedView(R.id.slider);
        Intrinsics.checkNotNullExpressionValue(seekBar, "slider");
        seekBar.setMax(max);
    }

    @Override
    public void setOnValueChangeListener(ViewListener viewListener) {
        this.onValueChangeListener = viewListener;
    }

    /**
     * Values outside 0 to max are clamped by SeekBar. A programmatic change also reaches the
     * seek-bar listener, with fromUser set to false.
     */
    public final void setValue(int value) {
        SeekBar seekBar = (SeekBar) findCachedView(R.id.slider);
        Intrinsics.checkNotNullExpressionValue(seekBar, "slider");
        seekBar.setProgress(value);
    }
}
