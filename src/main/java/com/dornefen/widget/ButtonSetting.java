/*
 * Settings row that inflates button_setting into itself and fills a title, an optional description
 * and an Iconics icon from XML attributes. The attributes are read from
 * ThemeAttrs.buttonSettingAttrs by index: 0 is the description, 1 the icon name and 2 the title.
 * Child views are reached through findCachedView, which remembers each findViewById result by id.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.audio.ThemeAttrs;

import com.mikepenz.iconics.IconicsDrawable;

import com.goptt.ptt.R;
import com.mikepenz.iconics.view.IconicsImageView;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ButtonSetting extends RelativeLayout {

    /**
     * Map from view id (boxed Integer) to View; it is created on the first lookup.
     */
    public HashMap viewCache;

    public ButtonSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        LayoutInflater.from(context).inflate(R.layout.button_setting, this, true);
        // Without XML attributes, the inflated layout's defaults are left untouched.
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, ThemeAttrs.buttonSettingAttrs, 0, 0);
            Intrinsics.checkNotNullExpressionValue(attributes, "context.obtainStyledAttr\u2026able.ButtonSetting, 0, 0)");
            // Indexes refer to positions in ThemeAttrs.buttonSettingAttrs, not to attribute ids,
            // so reordering that array changes what each read returns.
            String descriptionText = attributes.getString(0);
            TextView titleView = (TextView) findCachedView(R.id.title);
            Intrinsics.checkNotNullExpressionValue(titleView, "title");
            titleView.setText(attributes.getString(2));
            // A missing description hides its view, so the row shows only the title.
            if (descriptionText == null) {
                TextView descriptionView = (TextView) findCachedView(R.id.description);
                Intrinsics.checkNotNullExpressionValue(descriptionView, "description");
                descriptionView.setVisibility(View.GONE);
            } else {
                TextView descriptionView = (TextView) findCachedView(R.id.description);
                Intrinsics.checkNotNullExpressionValue(descriptionView, "description");
                descriptionView.setText(descriptionText);
            }
            String iconName = attributes.getString(1);
            IconicsImageView iconicsImageView = (IconicsImageView) findCachedView(R.id.icon);
            Intrinsics.checkNotNullExpressionValue(iconicsImageView, "icon");
            IconicsDrawable iconDrawable = new IconicsDrawable(context);
            // The icon is picked by its name string, and colorRes paints it with the white color
            // resource.
            iconDrawable.icon(iconName);
            iconDrawable.colorRes(R.color.white);
            iconicsImageView.setIcon(iconDrawable);
            // Recycled only after every read; the TypedArray must not be used after this.
            attributes.recycle();
        }
    }

    /**
     * The first call for an id runs findViewById and stores the result. Later calls return the
     * stored view. A null result is also stored, but since get then yields null, that id is
     * searched again on every call.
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
}
