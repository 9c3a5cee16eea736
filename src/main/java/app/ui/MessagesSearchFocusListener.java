package app.ui;

import android.view.View;

/**
 * Hides the fragment's controls while the search query field has focus and shows them again when
 * it loses focus.
 */
public final class MessagesSearchFocusListener implements View.OnFocusChangeListener {
    public final MessagesFragment fragment;

    public MessagesSearchFocusListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // hide the controls while the search field has focus
        if (hasFocus) {
            // 8 is View.GONE, so the hidden controls take no space in the layout.
            this.fragment.setControlsVisibility(8);
        } else {
            // 0 is View.VISIBLE.
            this.fragment.setControlsVisibility(0);
        }
    }
}
