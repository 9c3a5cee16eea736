/*
 * Handles the button of a dialog that asks for a code. It parses the dialog's input text as a
 * whole number and, when it equals the value tested below, shows a new AccountFragment through the
 * hosting PTTActivity.
 */
package app.ui;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PTTActivity;

public final class CodeDialogCallback
    implements MaterialDialog.SingleButtonCallback
{
    public final AboutFragment fragment;
    public final EditText input;

    public CodeDialogCallback(AboutFragment fragment,
                              EditText input)
    {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which)
    {
        // Empty or non-numeric text makes parseInt throw, and the empty catch below swallows it,
        // so the dialog does nothing.
        try
        {
            // only the matching code opens the hidden screen
            if (Integer.parseInt(input.getText().toString()) == 1985.0)
            {
                AccountFragment hiddenFragment = new AccountFragment();
                PTTActivity activity = (PTTActivity) fragment.getActivity();
                if (activity != null)
                {
                    activity.showFragment(hiddenFragment);
                }
            }
        }
        catch (NumberFormatException e)
        {
        }
    }
}
