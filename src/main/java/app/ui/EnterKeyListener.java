package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EnterKeyListener implements TextView.OnEditorActionListener {
    public final LoginFragment dialogs;

    /**
     * && binds tighter than ||, so the done action triggers even with a null event. Returning
     * false keeps the editor's default handling.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // enter key or the keyboard's done action
        if (event != null && event.getKeyCode() == 66 || actionId == 6) {
            this.dialogs.saveCredentialsAndConnect();
        }
        return false;
    }

    public EnterKeyListener(LoginFragment dialogs) {
        this.dialogs = dialogs;
    }
}
