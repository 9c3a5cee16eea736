/*
 * Routes clicks on a SwitchSetting to one of two paths chosen by mode when the listener is built.
 * Both paths act only while the setting's switch view is enabled, and they pass the SwitchSetting
 * itself to the target listener rather than the clicked view.
 */
package unnamed;

import android.view.View;
import android.widget.Switch;

import com.dornefen.widget.SwitchSetting;
import com.goptt.ptt.R;

import kotlin.jvm.internal.Intrinsics;

public final class SwitchSettingClickListener implements View.OnClickListener {
    // 0 forwards clicks to the icon listener, 1 toggles the switch and forwards to the delegate listener
    public final int mode;
    /**
     * Cast to SwitchSetting on every click, so any other object fails with ClassCastException only
     * when a click arrives.
     */
    public final Object setting;

    public SwitchSettingClickListener(int mode, Object setting) {
        this.mode = mode;
        this.setting = setting;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                // Any mode other than 0 or 1 throws a NullPointerException here at click time.
                throw null;
            }
            Switch checkbox = (Switch) ((SwitchSetting) this.setting).findCachedViewById(R.id.checkbox);
            Intrinsics.checkNotNullExpressionValue(checkbox, "checkbox");
            if (checkbox.isEnabled()) {
                // A Switch toggles itself when clicked, so toggling again here would undo it; only
                // clicks from other views toggle it.
                if (!Intrinsics.areEqual(view, ((SwitchSetting) this.setting).findCachedViewById(R.id.checkbox))) {
                    ((Switch) ((SwitchSetting) this.setting).findCachedViewById(R.id.checkbox)).toggle();
                }
                if (((SwitchSetting) this.setting).getOnDelegateClickListener() != null) {
                    View.OnClickListener onDelegateClickListener = ((SwitchSetting) this.setting).getOnDelegateClickListener();
                    Intrinsics.checkNotNull(onDelegateClickListener);
                    // Runs after the toggle, so the delegate sees the new checked state.
                    onDelegateClickListener.onClick((SwitchSetting) this.setting);
                }
            }
        } else {
            Switch checkbox = (Switch) ((SwitchSetting) this.setting).findCachedViewById(R.id.checkbox);
            Intrinsics.checkNotNullExpressionValue(checkbox, "checkbox");
            // A disabled switch also blocks icon clicks.
            if (checkbox.isEnabled() && ((SwitchSetting) this.setting).getOnIconClickListener() != null) {
                View.OnClickListener onIconClickListener = ((SwitchSetting) this.setting).getOnIconClickListener();
                Intrinsics.checkNotNull(onIconClickListener);
                onIconClickListener.onClick((SwitchSetting) this.setting);
            }
        }
    }
}
