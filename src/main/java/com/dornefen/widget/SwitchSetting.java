package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.attachment.ViewListener;
import app.audio.ThemeAttrs;
import app.ptt.view.ValueSetting;

import com.goptt.ptt.R;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import unnamed.SwitchSettingClickListener;

import java.util.HashMap;

/**
 * Settings row inflated from switch_setting: icon, title, optional description and a switch. It
 * reads the same styled attributes as ButtonSetting. A change of the switch, by the user or by
 * setChecked, goes to the value listener.
 */
public final class SwitchSetting extends RelativeLayout implements ValueSetting {

    public HashMap viewCache;

    public ViewListener onValueChangeListener;
    public View.OnClickListener onIconClickListener;
    public View.OnClickListener onDelegateClickListener;

    public SwitchSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.switch_setting, this, true);
        // Without attributes, the inflated layout keeps its own defaults.
        if (attributeSet != null) {
            // Attribute indices as in ButtonSetting: 0 is the description, 1 the icon name, 2 the
            // title.
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, ThemeAttrs.buttonSettingAttrs, 0, 0);
            String descriptionText = attributes.getString(0);
            ((TextView) findCachedViewById(R.id.title)).setText(attributes.getString(2));
            TextView descriptionView = (TextView) findCachedViewById(R.id.description);
            // A missing description hides its view, so the row shows only the title.
            if (descriptionText == null) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(descriptionText);
            }
            IconicsDrawable iconDrawable = new IconicsDrawable(context);
            iconDrawable.icon(attributes.getString(1));
            iconDrawable.colorRes(R.color.white);
            ((IconicsImageView) findCachedViewById(R.id.icon)).setIcon(iconDrawable);
            attributes.recycle();
        }
        findCachedViewById(R.id.icon).setOnClickListener(new SwitchSettingClickListener(0, this));
        // The row and the switch share one listener; it toggles the switch only for row clicks.
        setOnClickListener(new SwitchSettingClickListener(1, this));
        getViewCheckBox().setOnClickListener(new SwitchSettingClickListener(1, this));
        getViewCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onValueChangeListener != null) {
                    onValueChangeListener.onView(SwitchSetting.this);
                }
            }
        });
    }

    /**
     * Memoises findViewById by id. A null result is stored but never counts as a hit, so a missing
     * id is searched again on every call.
     */
    public View findCachedViewById(int id) {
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

    public final Switch getViewCheckBox() {
        return (Switch) findCachedViewById(R.id.checkbox);
    }

    public final boolean isChecked() {
        return getViewCheckBox().isChecked();
    }

    /**
     * The value listener hears the change only when the state really changes.
     */
    public final void setChecked(boolean checked) {
        getViewCheckBox().setChecked(checked);
    }

    /**
     * One-way: the switch keeps showing its state, and row and icon clicks are ignored from now on.
     */
    public final void disable() {
        getViewCheckBox().setEnabled(false);
    }

    @Override
    public void setOnValueChangeListener(ViewListener viewListener) {
        this.onValueChangeListener = viewListener;
    }

    public final View.OnClickListener getOnIconClickListener() {
        return this.onIconClickListener;
    }

    public final void setOnIconClickListener(View.OnClickListener listener) {
        this.onIconClickListener = listener;
    }

    public final View.OnClickListener getOnDelegateClickListener() {
        return this.onDelegateClickListener;
    }

    public final void setOnDelegateClickListener(View.OnClickListener listener) {
        this.onDelegateClickListener = listener;
    }

    public final boolean isSwitchOn() {
        return isChecked();
    }
}
