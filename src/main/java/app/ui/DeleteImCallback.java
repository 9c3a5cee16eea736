/*
 * Dialog button callback that deletes every instant message through the native interface, passing
 * the IM object's pointer, and then reloads the fragment's message list; the pressed button is not
 * checked.
 */
package app.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpModuleJNI;

public final class DeleteImCallback implements MaterialDialog.SingleButtonCallback {
    public final MessagesFragment fragment;

    public DeleteImCallback(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        MessagesFragment fragment = this.fragment;
        PttpIm pttIm = fragment.pttService.getIm();
        PttpModuleJNI.PttpIm_deleteAll(pttIm.swigCPtr, pttIm);
        fragment.refreshMessages();
    }
}
