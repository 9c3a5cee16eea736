package lib.ptt.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.ProviderCode;
import com.goptt.ptt.R;

/**
 * Cancelling the provider-code dialog goes on with the default code: whatever the dialog shows
 * is saved even when it gives no code.
 */
public final class ProviderCodeDialogListener implements DialogInterface.OnCancelListener {
    public final ProviderCode activity;

    public ProviderCodeDialogListener(ProviderCode activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        View view = ((MaterialDialog) dialog).getCustomView();
        this.activity.saveProviderCode((EditText) view.findViewById(R.id.provider_code_edit), (Spinner) view.findViewById(R.id.provider_code_spinner), true);
    }
}
