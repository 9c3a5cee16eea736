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
            // GONE, so the hidden controls take no space in the layout.
            this.fragment.setControlsVisibility(View.GONE);
        } else {
            this.fragment.setControlsVisibility(View.VISIBLE);
        }
    }
}
