/*
 * Iconics image button with an extra "failed" drawable state, so state-list drawables can style it
 * differently. setFailed switches the state on or off and asks Android to rebuild the drawable
 * state.
 */
package com.dornefen.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.goptt.ptt.R;
import com.mikepenz.iconics.view.IconicsImageButton;

public class FailableButton extends IconicsImageButton {

    public static final int[] FAILED_STATE_SET = {R.attr.state_failed};
    public boolean failed = Boolean.FALSE;

    public FailableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(
            int extraSpace) {

        // Asking for one extra slot leaves room for mergeDrawableStates to append state_failed
        // without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (failed) {
            mergeDrawableStates(drawableState, FAILED_STATE_SET);
        }

        return drawableState;
    }

    public void setFailed(boolean failed) {
        // The drawable state is refreshed only when the flag actually changes.
        if (this.failed != failed) {
            this.failed = failed;
            refreshDrawableState();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
