/*
 * Keeps one PttButton per key code in a process-wide SparseArray, creating it on first lookup so
 * later lookups with that code share its state; the default and selected buttons are both the
 * entry for key code -1.
 */
package app.audio;

import android.util.SparseArray;

public final class ButtonRegistry {
    public static final ButtonRegistry NONE = null;

    public static final SparseArray<PttButton> buttons = new SparseArray<>();

    public static final PttButton getDefaultButton() {
        return getButton(-1);
    }

    public static final PttButton getSelectedButton() {
        return getDefaultButton();
    }


    public static final PttButton getButton(int keyCode) {
        PttButton button = buttons.get(keyCode);
        if (button == null) {
            button = new PttButton();
            button.code = keyCode;
            buttons.append(keyCode, button);
        }

        return button;
    }
    /**
     * Sets pressedOnce and singlePressToggle to the same value on every registered button, leaving
     * on and singlePressMode untouched.
     */
    public static final void setAllPressedState(boolean state) {
        int size = buttons.size();

        for(int i = 0; i < size; ++i) {
            PttButton button = buttons.valueAt(i);
            if (button != null) {
                button.pressedOnce = state;
            }

            button = buttons.valueAt(i);
            if (button != null) {
                button.singlePressToggle = state;
            }
        }

    }
}
