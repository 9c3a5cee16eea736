/*
 * Tracks clicks in the owning AboutFragment's counter. At the threshold it shows a MaterialDialog
 * wrapping a new EditText, and the OK button passes the fragment and that field to a
 * CodeDialogCallback.
 */
package app.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.attachment.LogFile;
import app.util.TextHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PTTActivity;
import com.goptt.ptt.R;

public final class LogoClickListener implements View.OnClickListener {
    public final AboutFragment owner;

    public LogoClickListener(AboutFragment aboutFragment) {
        this.owner = aboutFragment;
    }

    @Override
    public final void onClick(View view) {
        AboutFragment aboutFragment = this.owner;
        aboutFragment.counter++;
        LogFile.logDebug("AboutFragment", TextHelper.newBuilder("Logo clicked counter: ").append(aboutFragment.counter).toString());
        // Seven clicks on the logo open the advanced options password dialog.
        if (aboutFragment.counter >= 7) {
            // The counter resets before the dialog is built, so another dialog needs seven further
            // clicks. The reset also happens when no activity is attached and no dialog appears.
            aboutFragment.counter = 0;
            PTTActivity pTTActivity = aboutFragment.getPttActivity();
            EditText editText = new EditText(pTTActivity);
            editText.setHint(R.string.Account_OptionAdvancePassword);
            // TYPE_CLASS_PHONE gives a phone-style keypad.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            if (pTTActivity != null) {
                MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(pTTActivity);
                materialDialog.title(R.string.Account_ShowOptionAdvanced);
                // The true argument wraps the custom view in a scroll view.
                materialDialog.customView(editText, true);
                materialDialog.positiveText(R.string.Account_ButtonDialogOk);
                materialDialog.onPositive(new CodeDialogCallback(aboutFragment, editText));
                materialDialog.negativeText(R.string.Account_ButtonDialogCancel).show();
            }
        }
    }
}
