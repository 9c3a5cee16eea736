package app.audio;

import android.content.Intent;

import app.attachment.AppLog;
import app.attachment.BroadcastReceiverHelper;
import app.ui.PttFragment;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

public class ContactsActionHandler {
    public PttFragment host;
    public final BroadcastReceiverHelper eventReceiver = new BroadcastReceiverHelper() {
        {
            this.filter.setPriority(1);
            int none = pttp.NONE;
            // event 32: contacts changed, event 33: contacts error
            this.filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
            this.filter.addAction(PttpModuleJNI.pttp_event_to_str(33));
        }

        @Override
        public void onReceive(Intent intent) {
            String action = intent.getAction();
            AppLog.logVerbose("ContactsActionHandler", String.valueOf(this) + ".onReceive(): " + action);
            unregisterFromActivity(ContactsActionHandler.this.host);
            int none = pttp.NONE;
            if (action.equals(PttpModuleJNI.pttp_event_to_str(32))) {
                ContactsActionHandler.this.host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ContactsActionHandler.this.onContactsChanged();
                    }
                });
            } else if (action.equals(PttpModuleJNI.pttp_event_to_str(33))) {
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

    public ContactsActionHandler(PttFragment pttFragment) {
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
