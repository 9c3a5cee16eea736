package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Ensures touch events are consumed by the passed in view so they are not propagated to views below
 */
public final class ConsumeTouchListener implements View.OnTouchListener {
    /**
     * Holds no state, so this one shared instance can be attached to any number of views.
     */
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
