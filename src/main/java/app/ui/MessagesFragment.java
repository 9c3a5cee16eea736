/*
 * Shows one row per conversation from the IM layer and keeps that list current. loadMessages
 * builds a fresh MessageListAdapter from getLastMessages and sets it on the list, while
 * refreshMessages refills the existing adapter and reapplies any active search. The adapter keeps
 * two lists: messages, the full set, and visibleMessages, which MessageFilter swaps for a filtered
 * copy or back to the full list. getCount, getItem and getView all read visibleMessages. The
 * search menu item is hidden while there are no messages, and the empty-view text switches between
 * no search results and no chats.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageList;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.attachment.AttachmentFiles;
import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import androidx.fragment.app.FragmentActivity;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Lists the IM layer's last messages per conversation, with a name search and a delete-all option.
 * The list is loaded on resume, in setUserVisibleHint when visible, when the service is ready, on broadcasts and on
 * MessageUpdateEvent.
 */
public class MessagesFragment extends SubMainFragment {

    private static final String LOG_CATEGORY = "MessagesFragment";

    public static final int DEFAULT_FLAG = 0;

    public MenuItem searchMenuItem;

    public SearchView searchView;

    /**
     * Null until the first loadMessages. refreshMessages, updateSearchVisibility and the search
     * listener dereference it, so a load must have run before any of them.
     */
    public MessageListAdapter adapter = null;

    /**
     * Set in onCreateView; loadMessages calls setAdapter on it, so loading requires the view to
     * exist.
     */
    public ListView listView;

    /**
     * Posting this event on the default EventBus reloads the list through onMessageEvent, but only
     * while the fragment is registered, between onCreate and onDestroy.
     */
    public static class MessageUpdateEvent {
    }

    @Override
    public String getTitle() {
        return DornefenPushToTalk.getStringById(R.string.MainCall_Messages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFile.logDebug(LOG_CATEGORY, this + ".onCreate()");
        setHasOptionsMenu(true);
        // onCreateView inflates whatever layoutId holds, so it must be set here.
        layoutId = R.layout.messages;
        // Paired with the unregister call in onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading needs pttService; while it is still null, onPttReady does the load instead.
        if (isVisibleToUser && this.pttService != null) {
            loadMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFile.logDebug(LOG_CATEGORY, this + ".onResume()");
        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFile.logDebug(LOG_CATEGORY, this + ".onPause()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        LogFile.logDebug(LOG_CATEGORY, this + ".onCreateView()");
        if (rootView == null) {
            return null;
        }
        listView = (ListView) rootView.findViewById(R.id.messagesLayout);
        listView.setItemsCanFocus(true);
        View emptyView = rootView.findViewById(R.id.empty_view);
        // The list shows empty_view whenever the adapter reports no rows, including after a search
        // that matches nothing.
        listView.setEmptyView(emptyView);
        FloatingActionButton floatingButton = (FloatingActionButton) rootView.findViewById(R.id.floating_button);
        // pttService is read directly here, so the service must be set before the view is created.
        if (pttService.isMessagingAllowed()) {
            floatingButton.setVisibility(View.VISIBLE);
            IconicsDrawable drawable = new IconicsDrawable(getAppContext());
            drawable.icon(CommunityMaterial.Icon2.cmd_plus);
            drawable.colorRes(R.color.floating_button_icon);
            floatingButton.setImageDrawable(drawable);
            floatingButton.setOnClickListener(new NewChatClickListener(this));
        } else {
            floatingButton.setVisibility(View.GONE);
        }
        // Refresh broadcasts reach this fragment only between this call and the unregister in onDestroy().
        this.messageReceiver.registerForActivity(this, "MessagesFragment");
        return rootView;
    }

    /**
     * Unregisters the broadcast receiver set up in onCreateView and the EventBus registration made
     * in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFile.logDebug(LOG_CATEGORY, this + ".onDestroy()");
        this.messageReceiver.unregisterFromActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        LogFile.logDebug(LOG_CATEGORY, "MessagesFragment:onCreateOptionsMenu");
        // The menu is cleared before inflating so that repeated calls do not add the messages
        // items twice.
        menu.close();
        menu.clear();
        menuInflater.inflate(R.menu.menu_messages, menu);
        // Each call takes a new SearchView from the fresh menu, so the query typed into the old
        // one is saved here and reapplied below.
        CharSequence previousQuery = null;
        if (this.searchView != null) {
            previousQuery = this.searchView.getQuery();
        }
        this.searchMenuItem = menu.findItem(R.id.option_search);
        this.searchView = (SearchView) this.searchMenuItem.getActionView();
        if (this.searchView == null) {
            LogFile.logError(LOG_CATEGORY, "ActionView is null!");
            return;
        }
        this.searchView.setOnQueryTextFocusChangeListener(new MessagesSearchFocusListener(this));
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);
                updateEmptyText();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                updateEmptyText();
                return false;
            }
        });
        this.searchView.setOnCloseListener(new SearchCloseListener(this));
        // The Bluetooth item is updated only on API 18 and later, from the shared connectionState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), BaseFragment.connectionState);
        }
        // Puts the saved query into the new SearchView, then hides search if there are no
        // messages; updateSearchVisibility needs adapter to be set.
        applySearchQuery(this.searchView, previousQuery);
        updateSearchVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        FragmentActivity activity = getActivity();
        // Submenu parents, or no activity from getActivity(), count as handled with no action. Any item
        // other than remove-all is left unhandled.
        if (menuItem.hasSubMenu() || activity == null) {
            return true;
        }
        if (menuItem.getItemId() != R.id.option_removeall) {
            return false;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(R.string.Messages_DeleteAllConfirmation);
        builder.positiveText(android.R.string.ok);
        builder.negativeText(android.R.string.cancel);
        // Confirming with OK runs DeleteImCallback for this fragment; cancel closes the dialog.
        builder.onPositive(new DeleteImCallback(this));
        builder.show();
        return true;
    }

    /**
     * Each call replaces the adapter, and a new adapter starts with visibleMessages equal to
     * messages, so the list shows every conversation even if the search field still holds text.
     */
    public final void loadMessages() {
        PttpIm im = this.pttService.getIm();
        adapter = new MessageListAdapter(getActivity(), new PttpMessageList(PttpModuleJNI.PttpIm_getLastMessages(im.swigCPtr, im), true));
        listView.setAdapter(adapter);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // Non-back keys go to the superclass. Back always returns false: it collapses an open
        // search (not iconified) and otherwise shows the call screen.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            super.handleKeyUp(keyCode, event);
            return false;
        } else if (searchView == null) {
            PTTActivity activity = getPttActivity();
            if (activity != null) {
                activity.showCallScreen();
            }
        } else if (searchView.isIconified()) {
            PTTActivity activity = getPttActivity();
            if (activity != null) {
                activity.showCallScreen();
            }
        } else {
            searchView.setIconified(true);
            searchView.clearFocus();
        }
        return false;
    }

    /**
     * Unlike loadMessages, keeps the adapter. clear and add act on the list the adapter was built
     * with, which is messages, so the full list is refilled in place.
     */
    public final void refreshMessages() {
        PttpIm im = this.pttService.getIm();
        adapter.clear();
        PttpMessageList messageList = new PttpMessageList(PttpModuleJNI.PttpIm_getLastMessages(im.swigCPtr, im), true);
        Iterator it = messageList.iterator();
        while (it.hasNext()) {
            adapter.add((PttpMessage) it.next());
        }
        // A search in progress shows its own list: the new messages are filtered again.
        if (adapter.visibleMessages != adapter.messages) {
            // An empty query publishes messages itself, so the two lists differ only after a
            // non-empty search, and only then is the filter run again.
            adapter.getFilter().filter(searchView.getQuery());
        }
        updateSearchVisibility();
    }

    @Override
    public void onPttReady() {
        super.onPttReady();
        LogFile.logDebug(LOG_CATEGORY, this + ".onReady()");
        loadMessages();
    }

    /**
     * Search is offered only when the full list, not the filtered one, has entries; with no
     * messages the empty text is refreshed as well.
     */
    public final void updateSearchVisibility() {
        boolean hasMessages;
        if (adapter.messages.size() > 0) {
            hasMessages = true;
        } else {
            hasMessages = false;
        }
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(hasMessages);
        }
        if (!hasMessages) {
            updateEmptyText();
        }
    }

    public final void updateEmptyText() {
        // Search mode needs a visible search item and a non-empty query. For example, the query
        // "bo" with no match shows search_no_results, while an empty query shows Messages_NoChats.
        boolean searchMode = searchMenuItem != null && searchMenuItem.isVisible() && searchView.getQuery().length() > 0;
        TextView emptyText = (TextView) findChildView(R.id.message);
        if (emptyText != null) {
            if (searchMode) {
                emptyText.setText(R.string.search_no_results);
                return;
            }
            // Outside search mode the keyboard is hidden before the no-chats text is set. The
            // window token comes from the focused view, or from a new View when nothing has focus.
            LogFile.logDebug(LOG_CATEGORY, "[xxx] hiding keyboard");
            InputMethodManager imm = (InputMethodManager) DornefenPushToTalk.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            Activity activity = getPttActivity();
            View view = activity != null ? activity.getCurrentFocus() : null;
            if (view == null) {
                view = new View(activity);
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            emptyText.setText(R.string.Messages_NoChats);
        }
    }

    /**
     * Holds messages as the ArrayAdapter's backing list, while count, items and rows come from
     * visibleMessages, so a search narrows the display without touching messages.
     */
    public class MessageListAdapter extends ArrayAdapter implements Filterable {
        public final Context context;
        public MessageFilter messageFilter;
        public List<PttpMessage> messages;
        public List<PttpMessage> visibleMessages;

        public MessageListAdapter(Context context, List<PttpMessage> messages) {
            super(context, R.layout.message_list_item, messages);
            this.messages = messages;
            this.context = context;
            // Both lists start as the same object; refreshMessages compares them by reference to
            // tell whether a search has narrowed the list.
            this.visibleMessages = messages;
        }

        public MessagesFragment getFragment() {
            return MessagesFragment.this;
        }

        @Override
        public int getCount() {
            return this.visibleMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return this.visibleMessages.get(position);
        }

        /**
         * Created once on first use and reused for all later searches.
         */
        @Override
        public MessageFilter getFilter() {
            if (this.messageFilter == null) {
                this.messageFilter = new MessageFilter();
            }
            return this.messageFilter;
        }

        @Override
        public View getView(int position, View messageView, ViewGroup parent) {
            try {
                // visibleMessages is sorted on every row bind, so position always indexes the
                // sorted order. If the sort throws, the error is logged and the list is used as it
                // stands.
                Collections.sort(this.visibleMessages, new MessageDateComparator());
            } catch (Exception e) {
                LogFile.log(Log.ERROR, "MessageEntryRowAdapter", "getView:Collections.sort():e:", e);
            }
            PttpMessage item = (PttpMessage) this.visibleMessages.get(position);
            // A passed-in row is reused; a new one is inflated only when none is given.
            if (messageView == null) {
                messageView = LayoutInflater.from(this.context).inflate(R.layout.message_list_item, parent, false);
            }
            if (item == null) {
                LogFile.logError("MessageEntryRowAdapter", "getView: message is null");
                return messageView;
            }
            TextView fromText = (TextView) messageView.findViewById(R.id.title);
            TextView dateText = (TextView) messageView.findViewById(R.id.subtitle);
            ImageView imageView = (ImageView) messageView.findViewById(R.id.icon);
            TextView unreadMessages = (TextView) messageView.findViewById(R.id.text_unread_messages);
            PTTBaseActivity pttActivity = MessagesFragment.this.getPttActivity();
            // Type 1 rows name the sender. A sender saved as a contact shows the stored name and
            // avatar. Otherwise the message's user name is shown, or its URI when that name is
            // empty, with the contact icon.
            if (item.getType() == 1) {
                // Without an activity the saved-contact lookup cannot run, so the row falls back
                // to the message's own data.
                if (pttActivity == null || !pttActivity.pttService.hasContact(item.getSender().getUri())) {
                    PttpContact sender = item.getUser();
                    String name = sender.getName();
                    fromText.setText(name.isEmpty() ? sender.getUri() : name);
                    imageView.setBackgroundDrawable(AttachmentFiles.getContactIcon(item.getSender()));
                } else {
                    PttpContact remoteParty = pttActivity.pttService.findUser(item.getSender().getUri());
                    fromText.setText(remoteParty.getName());
                    imageView.setBackgroundDrawable(AttachmentFiles.createAvatar(remoteParty));
                }
            } else if (item.getType() == 2) {
                // Type 2 rows show the group's name and avatar; type 3 rows show the WebAdmin
                // label.
                PttpContact groupPeer = item.getGroup();
                fromText.setText(groupPeer.getName());
                imageView.setBackgroundDrawable(AttachmentFiles.createAvatar(groupPeer));
            } else if (item.getType() == 3) {
                fromText.setText(R.string.Messages_WebAdmin);
            }
            dateText.setText(item.getDate());
            // The badge shows only while the unread count is above zero; a recycled row hides it.
            if (PttpModuleJNI.PttpMessage_unreadAmount(item.swigCPtr, item) > 0) {
                unreadMessages.setVisibility(View.VISIBLE);
                unreadMessages.setText(String.valueOf(PttpModuleJNI.PttpMessage_unreadAmount(item.swigCPtr, item)));
            } else {
                unreadMessages.setVisibility(View.GONE);
            }
            // Listeners are set anew on each bind so that a reused row acts on its current
            // message; the click listener also gets the badge view.
            messageView.setOnClickListener(new MessageClickListener(this, item, unreadMessages));
            messageView.setOnLongClickListener(new MessageLongClickListener(this, item));
            return messageView;
        }

        // newest first
        public class MessageDateComparator implements Comparator {
            @Override
            public int compare(Object object1, Object object2) {
                PttpMessage message1 = (PttpMessage) object1;
                PttpMessage message2 = (PttpMessage) object2;
                try {
                    // Both dates are parsed with the pattern "MMM d, hh:mm:ss", and message2's
                    // date is compared against message1's. For example, "Mar 2, 10:00:00" sorts
                    // before "Mar 1, 10:00:00".
                    Date date = new SimpleDateFormat("MMM d, hh:mm:ss").parse(message1.getDate());
                    return new SimpleDateFormat("MMM d, hh:mm:ss").parse(message2.getDate()).compareTo(date);
                } catch (Exception e) {
                    // A date that does not parse makes the pair compare as equal.
                    return 0;
                }
            }
        }

        /**
         * Matches case-insensitively against the group name, for messages with a non-empty group,
         * and against the user name. For example, "ann" matches a user named "Joanna".
         */
        public class MessageFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                LogFile.logDebug("MessageEntryRowAdapter", "MessageFilter.performFiltering");
                FilterResults results = new FilterResults();
                // A null constraint counts as empty, which publishes the messages list itself
                // rather than a copy.
                if (constraint == null) {
                    constraint = "";
                }
                if (constraint.length() > 0) {
                    ArrayList<PttpMessage> filtered = new ArrayList<>();
                    for (PttpMessage message : messages) {
                        if ((!message.getGroup().isEmpty() && message.getGroup().getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                                || message.getUser().getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filtered.add(message);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    results.count = messages.size();
                    results.values = messages;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                LogFile.logDebug("MessageEntryRowAdapter", "MessageFilter.publishResults " + results.count);
                // Swaps in the published list. Zero results call notifyDataSetInvalidated instead
                // of notifyDataSetChanged.
                visibleMessages = (List) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Listens for the message-state action and two native events turned into action strings by
     * pttp_event_to_str, and refreshes the existing list on each one.
     */
    public final BroadcastReceiverHelper messageReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
            filter.addAction(PttpModuleJNI.pttp_event_to_str(19));
            filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
        }

        @Override
        public void onIntentReceived(Intent intent) {
            MessagesFragment fragment = MessagesFragment.this;
            String action = intent.getAction();
            LogFile.logDebug("MessagesFragment", fragment + ".handleBroadcast(): received action " + action);
            // refreshMessages needs pttService, so broadcasts that arrive while it is null are
            // only logged.
            if (fragment.pttService == null) {
                LogFile.logDebug("MessagesFragment", fragment + ".handleBroadcast(): ptt is null, doing nothing");
                return;
            }
            refreshMessages();
        }
    };

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so loadMessages can touch the
     * ListView wherever the event was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageUpdateEvent event) {
        loadMessages();
    }

    /**
     * Hides (GONE) or shows the tabs while the search field has the focus.
     */
    public void setControlsVisibility(int visibility) {
        setTabsVisibility(visibility);
    }
}
