/*
 * Listens through the host fragment's activity for the engine's contacts-changed and
 * contacts-error broadcasts, and passes each one to a handler method on the UI thread. The
 * constructor registers the receiver at once, so a handler exists as soon as it is built. The
 * error broadcast's result code travels with the callback.
 */
package app.audio;

import android.content.Intent;

import app.attachment.AppLog;
import app.attachment.BroadcastReceiverHelper;
import app.ui.BaseFragment;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

public class ContactsActionHandler {
    public BaseFragment host;
    public final BroadcastReceiverHelper eventReceiver = new BroadcastReceiverHelper() {
        {
            // Priority 1 places this receiver ahead of default-priority receivers when the
            // broadcast is ordered.
            this.filter.setPriority(1);
            int initMarker = pttp.initMarker;
            // event 32: contacts changed, event 33: contacts error
            this.filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
            this.filter.addAction(PttpModuleJNI.pttp_event_to_str(33));
        }

        @Override
        public void onIntentReceived(Intent intent) {
            String action = intent.getAction();
            AppLog.logVerbose("ContactsActionHandler", String.valueOf(this) + ".onReceive(): " + action);
            // The receiver unregisters before dispatching, whatever the action, so each
            // registration delivers at most one event and register() must be called again to hear
            // the next one.
            unregisterFromActivity(ContactsActionHandler.this.host);
            int initMarker = pttp.initMarker;
            if (action.equals(PttpModuleJNI.pttp_event_to_str(32))) {
                ContactsActionHandler.this.host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ContactsActionHandler.this.onContactsChanged();
                    }
                });
            } else if (action.equals(PttpModuleJNI.pttp_event_to_str(33))) {
                // Read here rather than inside the runnable, so the value is fixed before the hop
                // to the UI thread; a missing extra reads as 0.
                final int intExtra = intent.getIntExtra("com.dornefen.ptt.intent.extra.CONTACTS_ERROR_RESULT", 0);
                ContactsActionHandler.this.host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ContactsActionHandler.this.onContactsError(intExtra);
                    }
                });
            }
        }
    };

    public void onContactsChanged() {
        throw null;
    }

    public void onContactsError(int errorResult) {
        throw null;
    }

    public ContactsActionHandler(BaseFragment pttFragment) {
        this.host = pttFragment;
        register();
        AppLog.logDebug("ContactsActionHandler", this + "ContactsActionHandler(" + this.eventReceiver + ")");
    }

    public void register() {
        this.eventReceiver.registerForActivity(this.host, "ContactsActionHandler");
    }

    public void unregister() {
        this.eventReceiver.unregisterFromActivity(this.host);
    }
}
