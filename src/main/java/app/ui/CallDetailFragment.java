/*
 * Shows the participants of one call with its running duration, a search filter over the member
 * list, and the Bluetooth menu icon. The call is chosen by callId: onCreateView restores the id
 * from saved state (empty on a fresh start), onPttReady looks it up among the service's calls and
 * builds the adapter, and onSaveInstanceState writes it back. A one-minute timer refreshes the
 * duration until onPause cancels it. An "UPDATE_UI" broadcast, registered in onCreateView and
 * unregistered in onDestroy, reloads the participant list.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import app.audio.ResourceConfig;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

import java.util.List;

public class CallDetailFragment extends BaseFragment {
    final public static int NO_FLAGS = 0;
    public PttpCall pttCall;
    public TextView participantsText;
    public List<PttpUser> participants;
    public ListView membersList;
    public ContactListAdapter participantsAdapter;
    public SearchView searchView;
    public CountDownTimer durationTimer;
    public String callId;

    public CallDetailFragment() {
        LogFile.logDebug("CallDetailFragment", "CallDetailFragment created without call, let's hope onCreate restore the call");
    }

    @Override
    public String getTitle() {
        // Assumes pttCall is set, which onPttReady ensures; the call name fills the format string.
        return String.format(DornefenPushToTalk.getStringById(R.string.Calls_Participants), this.pttCall.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFile.logDebug("CallDetailFragment", this + ".onCreate()");

        // Set here because onCreateView, which runs later, inflates layoutId.
        this.layoutId = R.layout.call_detail;
        this.setHasOptionsMenu(true);
    }

    /**
     * Back collapses an open search and consumes the key; back with the search closed, or any
     * other key, returns false so the activity handles it.
     */
    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.searchView != null && !this.searchView.isIconified()) {
                this.searchView.setIconified(true);
                this.searchView.onActionViewCollapsed();
                return true;
            }
        } else {
            super.handleKeyUp(keyCode, event);
            return false;
        }

        return false;
    }

    @Override
    public void onPttReady() {
        LogFile.logDebug("CallDetailFragment", this + ".onReady()");

        super.onPttReady();

        // Looks the saved id up among the service's current calls; an empty or unknown id yields a
        // blank PttpCall, so the later steps never see null.
        if (this.pttCall == null) {
            PTTService ptt = this.pttService;
            String callId = this.callId;

            for (PttpCall call : ptt.getCalls()) {
                if (call.getId().equals(callId)) {
                    this.pttCall = call;

                    break;
                }
            }

            if (this.pttCall == null) {
                this.pttCall = new PttpCall();
            }
        }

        if (this.pttCall.isEmpty()) {
            LogFile.logDebug("CallDetailFragment", "No call to show yet");
            // finish only asks the activity to remove the fragment, so the setup below still runs
            // for the empty call.
            this.finish(true);
        }

        this.updateDuration();
        // Long.MAX_VALUE makes the countdown in effect endless; it ticks every 60000 ms, once a
        // minute, which matches the minute precision of the shown duration.
        this.durationTimer = new CallDurationTimer(this, Long.MAX_VALUE, 60000L).start();

        this.participants = this.pttCall.getUsers();
        this.updateParticipantCount();

        // The adapter is rebuilt on each call, and any existing search query is applied again so
        // the list stays filtered.
        this.participantsAdapter = new ContactListAdapter(this.getActivity(), this.participants, this, this.pttService);
        this.membersList.setAdapter(this.participantsAdapter);

        if (this.searchView != null) {
            this.participantsAdapter.getFilter().filter(this.searchView.getQuery());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        LogFile.logDebug("CallDetailFragment", "onCreateOptionsMenu");

        // The menu is cleared before inflating, so repeated calls do not stack duplicate items.
        menu.close();
        menu.clear();
        menuInflater.inflate(R.menu.menu_calllist, menu);
        // The old SearchView's query is read before the new menu's view replaces it, then restored
        // at the end.
        CharSequence query = this.searchView != null ? this.searchView.getQuery() : null;
        this.searchView = (SearchView) menu.findItem(R.id.option_search).getActionView();
        if (this.searchView == null) {
            LogFile.logError("CallDetailFragment", "ActionView is null!");
        } else {
            this.searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Filtering happens only on submit; onQueryTextChange returns false and
                    // filters nothing.
                    CallDetailFragment.this.participantsAdapter.getFilter().filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            this.searchView.setOnCloseListener(new SearchCloseListener(this));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), BaseFragment.connectionState);
            }

            this.applySearchQuery(this.searchView, query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(this.layoutId, container, false);
        if (rootView == null) {
            return null;
        } else {
            // A bare TextView is used as the empty view for the members list.
            TextView emptyText = new TextView(this.getActivity());
            this.membersList = rootView.findViewById(R.id.membersListLayout);
            this.membersList.setHeaderDividersEnabled(true);
            this.membersList.setItemsCanFocus(true);
            this.membersList.setEmptyView(emptyText);
            this.participantsText = rootView.findViewById(R.id.participants);
            ResourceConfig.getInstance(this.requireContext().getResources());
            this.uiReceiver.registerForActivity(this, "CallDetailFragment");
            // A fresh fragment starts with an empty id, which onPttReady resolves to a blank call
            // and then finishes the screen.
            if (savedInstanceState != null) {
                this.callId = savedInstanceState.getString("CallDetailFragmentCallId");
            } else {
                this.callId = "";
            }

            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFile.logDebug("CallDetailFragment", this + ".onDestroy()");
        this.uiReceiver.unregisterFromActivity(this);
    }

    /**
     * E.g. 3725 s gives 3725 / 3600 = 1 h and (3725
     * / 60) % 60 = 2 m, shown as "1h 2m".
     */
    public final void updateDuration() {
        PttpCall call = this.pttCall;
        // The native call returns the call's duration in seconds, looked up through its native
        // pointer.
        long durationSeconds = PttpModuleJNI.PttpCall_getDuration(call.swigCPtr, call);
        long durationHours = durationSeconds / 3600L;
        // These two steps give whole minutes, then minutes within the hour; hours are not capped,
        // so 90000 s shows as "25h 0m".
        durationSeconds /= 60;
        durationSeconds %= 60;
        String formattedDuration = durationHours + "h " + durationSeconds + "m";
        // Null when the view is gone, for example on a tick after the view is destroyed; then
        // nothing is updated.
        TextView durationText = (TextView) this.findChildView(R.id.duration);
        if (durationText != null) {
            durationText.setText(this.getString(R.string.CallDetail_CallDuration, formattedDuration));
        }

    }

    /**
     * Listens at priority 1 for the "UPDATE_UI" action only.
     */
    public final BroadcastReceiverHelper uiReceiver = new BroadcastReceiverHelper() {
        {
            this.filter.setPriority(1);
            this.filter.addAction("UPDATE_UI");
        }

        @Override
        public void onIntentReceived(Intent intent) {
            CallDetailFragment fragment = CallDetailFragment.this;

            String action = intent.getAction();
            LogFile.logDebug("CallDetailFragment", fragment + ".handleBroadcast(): received action: " + action);
            if (fragment.pttService == null) {
                LogFile.logDebug("CallDetailFragment", fragment + ".handleBroadcast(): mPtt is null, doing nothing");
            } else if (fragment.pttCall == null) {
                LogFile.logDebug("CallDetailFragment", fragment + ".handleBroadcast(): call is null, doing nothing");
            } else {
                if ("UPDATE_UI".equals(action)) {
                    fragment.participants = fragment.pttCall.getUsers();
                    fragment.updateParticipantCount();
                    // Both adapter lists point to the fresh list, so an active search filter is
                    // dropped until the next submit.
                    fragment.participantsAdapter.visibleUsers = fragment.participantsAdapter.allUsers = fragment.participants;
                    fragment.participantsAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    public final void updateParticipantCount() {
        // The singular text is used only for exactly one participant; 0 or 3 take the plural, for
        // example "3 " followed by the plural string.
        int messageId = participants.size() == 1 ? R.string.CallDetail_Participant : R.string.CallDetail_Participants;
        this.participantsText.setText(String.format("%d %s", this.participants.size(), this.getString(messageId)));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFile.logDebug("CallDetailFragment", this + ".onPause()");

        // Stops the ticks while paused; the timer is only created in onPttReady.
        if (this.durationTimer != null) {
            this.durationTimer.cancel();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogFile.logDebug("CallDetailFragment", this + ".onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored under the same key in onCreateView. Before onPttReady has found the call, the
        // id being looked for is kept.
        outState.putString("CallDetailFragmentCallId", pttCall != null ? pttCall.getId() : callId);
    }
}
