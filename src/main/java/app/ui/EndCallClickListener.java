/*
 * Ends the call bound to this listener when its view is tapped, unless the owning adapter's
 * service currently has floorHeld set.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;

public final class EndCallClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        ContactEntryRowAdapter contactEntryRowAdapter = EndCallClickListener.this.owner;
        PttpCall call = EndCallClickListener.this.call;
        // While the service reports busy, the tap is ignored and the call stays up.
        if (!contactEntryRowAdapter.pttService.floorHeld) {
            // The end request goes to the native layer with the call's pointer and wrapper object.
            PttpModuleJNI.PttpCall_end(call.swigCPtr, call);
        }
    }

    /**
     * The owner is read only at tap time, to check its service's floorHeld flag.
     */
    public final ContactEntryRowAdapter owner;
    public final PttpCall call;

    public EndCallClickListener(ContactEntryRowAdapter owner, PttpCall call) {
        this.owner = owner;
        this.call = call;
    }
}
