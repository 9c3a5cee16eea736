/*
 * Starts a login from the text field's keyboard: an Enter key event or the IME done action calls
 * saveCredentialsAndConnect on the LoginFragment given at construction.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EnterKeyListener implements TextView.OnEditorActionListener {
    public final LoginFragment fragment;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // enter key or the keyboard's done action
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            this.fragment.saveCredentialsAndConnect();
        }
        // Returning false leaves the action unconsumed, so the editor still runs its default
        // handling.
        return false;
    }

    public EnterKeyListener(LoginFragment fragment) {
        this.fragment = fragment;
    }
}
