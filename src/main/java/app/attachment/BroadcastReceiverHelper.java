/*
 * Wraps one receiver and its filter, so subclasses only fill the filter and implement
 * onIntentReceived. Registration is tracked by two independent flags. One covers local broadcasts
 * and is shared by the LocalBroadcastManager and fragment paths; the other covers context
 * registration. Each register or unregister call does nothing when its flag already says so, and
 * owner names the last registrant in warnings.
 */
package app.attachment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.BaseFragment;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;

public abstract class BroadcastReceiverHelper {
    public IntentFilter filter;
    /** The same filter, under the name the receivers' initializers use. */
    public IntentFilter intentFilter;
    public boolean registered = false;
    public boolean registeredGlobal = false;
    public String owner = "";

    public BroadcastReceiverHelper() {
        filter = new IntentFilter();
        intentFilter = filter;
        // Field initializers run before this body, so receiver is already set when logged.
        AppLog.logDebug("BroadcastReceiverHelper", this + "BroadcastReceiverHelper(" + receiver + ", " + filter + ")");
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts arriving while neither flag is set are logged with the owner and dropped.
            if (registeredGlobal || registered) {
                onIntentReceived(intent);
            } else {
                AppLog.logWarn("BroadcastReceiverHelper", "Filtered broadcast. Owner " + owner + " Action: " +intent.getAction());
            }
        }
    };

    public void registerLocal(LocalBroadcastManager localBM, String owner) {
        if (!registered) {
            localBM.registerReceiver(receiver, filter);
            registered = true;
            this.owner = owner;
        }
    }

    public void registerForActivity(BaseFragment fragment, String owner) {
        if (!registered) {
            // If the fragment has no activity, nothing is registered but the flag is still set.
            PTTBaseActivity activity = (PTTActivity) fragment.getActivity();

            if (activity != null) {
                activity.localBroadcastManager.registerReceiver(receiver, filter);
            }

            registered = true;
            this.owner = owner;
        }
    }

    public void registerGlobal(Context context, String owner) {
        if (!registeredGlobal) {
            context.registerReceiver(receiver, filter);
            registeredGlobal = true;
            this.owner = owner;
        }
    }

    /**
     * Both local unregister methods clear the same flag as both local register methods set.
     */
    public void unregisterLocal(LocalBroadcastManager localBM) {
        if (registered) {
            localBM.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void unregisterFromActivity(BaseFragment fragment) {
        if (registered) {
            PTTBaseActivity activity = (PTTActivity) fragment.getActivity();

            if (activity != null) {
                activity.localBroadcastManager.unregisterReceiver(receiver);
            } else {
                // Without an activity, unregistering goes through the app-wide
                // LocalBroadcastManager instance.
                LocalBroadcastManager.getInstance(DornefenPushToTalk.instance).unregisterReceiver(receiver);
            }
            registered = false;
        }
    }

    public void unregisterGlobal(Context context) {
        if (registeredGlobal) {
            context.unregisterReceiver(receiver);
            registeredGlobal = false;
        }
    }

    /**
     * Called for each broadcast that passes the registration check in receiver.
     */
    public abstract void onIntentReceived(Intent intent);
}
