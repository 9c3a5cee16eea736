/*
 * Shows the ptt service's users as a checkable, searchable list and reports each selection change
 * to selectionListener. Callers fill the public preset fields before the views are built;
 * onCreateView finds the views and applies those presets. onPttReady, which needs listView already
 * set, then builds the ContactAdapter from the service's users and the initial selection. The
 * adapter keeps every row in allItems and the rows matching the current search in visibleItems,
 * and every selection goes through setItemSelected, which applies selectionLimit and keeps
 * selectedCount. A broadcast for one service event rebuilds the rows from the service's current
 * users.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.attachment.AppLog;
import app.attachment.AttachmentFiles;
import app.attachment.BroadcastReceiverHelper;
import app.ellerel.PttUtils;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Reusable contact picker. Callers set title, subtitle, action text, icon, limits and initial
 * selection before onCreateView runs, and receive choices through selectionListener.
 */
public class ContactPickerFragment extends BaseFragment {
    private static final String TAG = "ContactPickerFragment";

    // Preset strings
    public String title = "";
    public String subtitle = "";
    public String actionText = "";
    /**
     * Any value other than -1 caps new selections in setItemSelected, so a limit of 0 blocks every
     * selection.
     */
    public int selectionLimit = -1; // no limit
    /**
     * Counts selections made through setItemSelected since the last setItems.
     */
    public int selectedCount = 0;
    public SearchView searchView;
    public ContactAdapter adapter;
    public ListView listView;
    public Button actionButton;
    public FloatingActionButton floatingButton;
    public Drawable floatingIcon;

    /**
     * When false, the select-all and deselect-all items are hidden, row checkboxes lose their
     * button drawable, and a successful selection may close the screen.
     */
    public boolean multiSelect = true;
    /**
     * Only consulted when multiSelect is false and a selectionListener is set.
     */
    public boolean autoClose = true; // automatically go back to the last screen if the selection is performed

    /**
     * Same as setInitialSelection.
     */
    public void setSelectedContacts(List<PttpUser> selected) {
        setInitialSelection(selected);
    }

    public void setInitialSelection(List<PttpUser> initSelectedRecords) {
        AppLog.logDebug(TAG, "setInitSelectedRecords " + initSelectedRecords.size());
        // Keeps the caller's list reference; it is read once, when onPttReady builds the adapter,
        // so a call after that does not change the rows.
        selectedUsers = initSelectedRecords;
    }
    /**
     * Null means nothing is preselected; the adapter skips it.
     */
    public List<PttpUser> selectedUsers;

    // main listener
    public interface SelectionListener {
        void onUserSelected(PttpUser user);
        void onUsersSelected(List<PttpUser> users);
    }
    /**
     * setItemSelected calls onUserSelected with the item's user after each successful change.
     */
    public SelectionListener selectionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // this fragment has its own options menu
        // Set here because onCreateView inflates layoutId, and onCreate runs before it.
        layoutId = R.layout.contact_picker;
    }

    @Override
    public void onPttReady() {
        super.onPttReady();
        // Built here because the users come from ptt; relies on listView having been found in onCreateView.
        adapter = new ContactAdapter(getActivity(), pttService.getUsers(), selectedUsers, listView);
        // Multiple choice mode is kept even for single selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        // One listener instance serves both the bottom button and the floating button.
        SelectedUsersClickListener selectedUsersClick = new SelectedUsersClickListener(this);
        actionButton.setOnClickListener(selectedUsersClick);
        floatingButton.setOnClickListener(selectedUsersClick);

        PTTBaseActivity activity = getPttActivity();
        if (activity != null) {
            activity.setToolbarTitle(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.logDebug(TAG, "ContactPickerFragment:onCreateOptionsMenu");

        // Clearing first leaves only this fragment's items, whatever the menu held before.
        menu.clear();
        inflater.inflate(R.menu.menu_contact_picker, menu);

        // In single-select mode the bulk selection items are hidden.
        if (!multiSelect) {
            menu.findItem(R.id.option_select_all).setVisible(false);
            menu.findItem(R.id.option_deselect_all).setVisible(false);
        }

        // search menu
        CharSequence query = null;
        // The previous SearchView's query is saved before searchView is replaced by the new action
        // view, so recreating the menu keeps the typed text; on the first call it stays null.
        if (searchView != null) {
            query = searchView.getQuery();
        }
        searchView = (SearchView) menu.findItem(R.id.option_search).getActionView();

        MenuItem selectAllItem = menu.findItem(R.id.option_select_all);
        IconicsDrawable selectAllIcon = new IconicsDrawable(getContext());
        selectAllIcon.icon(CommunityMaterial.Icon.cmd_checkbox_marked);
        selectAllIcon.colorRes(R.color.white);
        selectAllIcon.sizeDp(24);
        selectAllItem.setIcon(selectAllIcon);

        MenuItem deselectAllItem = menu.findItem(R.id.option_deselect_all);
        IconicsDrawable deselectAllIcon = new IconicsDrawable(getContext());
        deselectAllIcon.icon(CommunityMaterial.Icon.cmd_checkbox_blank_outline);
        deselectAllIcon.colorRes(R.color.white);
        deselectAllIcon.sizeDp(24);
        deselectAllItem.setIcon(deselectAllIcon);

        // search callback
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change refilters starting from allItems; returning false leaves the
                // default SearchView handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since filtering already followed each change.
                return false;
            }
        });
        // The saved query is applied after the listener is attached, so a text change made there
        // goes through the filter too.
        applySearchQuery(searchView, query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        if (view == null) return null;

        // These fields must be set before onPttReady, which uses listView, actionButton and
        // floatingButton.
        listView = view.findViewById(R.id.contact_list_view);
        actionButton = view.findViewById(R.id.action_button);
        View actionButtonLayout = view.findViewById(R.id.action_buttons_layout);
        floatingButton = view.findViewById(R.id.floating_button);

        TextView subtitleView = view.findViewById(R.id.subtitle);
        // subtitle must be preset before this runs; a later change is not shown.
        subtitleView.setText(subtitle);

        // Lets focusable children of a row, such as the checkbox, take focus inside the list.
        listView.setItemsCanFocus(true);

        // get new updates when the contact list changes
        broadcastReceiver.registerForActivity(this, TAG);

        // bottom button shown only when an action text is set
        if (actionText.isEmpty()) {
            // An empty actionText hides the whole button row, not only the button.
            actionButtonLayout.setVisibility(View.GONE);
        } else {
            actionButton.setText(actionText);
        }

        // floating button icon
        Drawable icon = floatingIcon;
        if (icon == null) {
            // Without a preset floatingIcon the button is hidden, though onPttReady still attaches
            // its click listener.
            floatingButton.setVisibility(View.GONE);
        } else {
            floatingButton.setImageDrawable(icon);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView each time the view is created, so the receiver is not
        // left registered.
        broadcastReceiver.unregisterFromActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that open a submenu are left alone.
        if(!item.hasSubMenu()) {
            switch (item.getItemId()) {
                case R.id.option_select_all:
                    ContactAdapter.setAllItemsSelected(adapter, true);
                    break;
                case R.id.option_deselect_all:
                    ContactAdapter.setAllItemsSelected(adapter, false);
                    break;
            }
        }
        // Every item is reported as handled, unknown ids included.
        return true;
    }

    @NonNull public final BroadcastReceiverHelper broadcastReceiver = new BroadcastReceiverHelper() {
        {
            // The filter takes only the service event string for the value 19, at priority 1.
            intentFilter.setPriority(1);
            int aSyncStatus = 19;
            intentFilter.addAction(PttpModuleJNI.pttp_event_to_str(aSyncStatus));
        }
        @Override
        public void onIntentReceived(Intent intent) {
            String action = intent.getAction();
            AppLog.logDebug(TAG, ContactPickerFragment.this + ".handleBroadcast(): received action " + action);
            // Broadcasts that arrive before the service is ready are dropped, since the adapter is
            // only built in onPttReady.
            if (pttService == null) {
                AppLog.logDebug(TAG, ContactPickerFragment.this + ".handleBroadcast(): ptt is null, doing nothing");
                return;
            }
            int aSyncStatus = 19;
            if (action.equals(PttpModuleJNI.pttp_event_to_str(aSyncStatus))) {
                // Rebuilding restores checked states from the initial selection only, sets
                // selectedCount to zero and drops any active search, because setItems points
                // visibleItems at the new full list.
                adapter.setItems(pttService.getUsers());
            }
        }
    };

    /**
     * The state of one row: checked is the lasting selection state, and checkBox is the view last
     * drawn for it, used to mirror changes made in code.
     */
    public class ContactItem {
        public PttpUser user;
        public AppCompatCheckBox checkBox;
        public boolean checked = false;

        public ContactItem(PttpUser user) {
            this.user = user;
        }
    }

    /**
     * allItems holds every user and visibleItems the subset matching the search; every position
     * passed in refers to visibleItems.
     */
    public class ContactAdapter extends BaseAdapter implements Filterable {

        public List<ContactItem> allItems = new ArrayList<>();
        public Context context;
        public List<ContactItem> visibleItems;
        public UserFilter filter;
        public ListView listView;
        /**
         * Used as a set of preselected user ids; only the keys are looked up, and the values are
         * empty strings.
         */
        public HashMap<String, String> mInitSelectedRecords = new HashMap<>();

        public ContactAdapter(Context context, List<PttpUser> items, List<PttpUser> initSelectedRecords , ListView listView) {
            this.context = context;
            this.listView = listView;

            // Duplicate ids collapse to one key.
            if (initSelectedRecords != null) {
                for (PttpUser recpt : initSelectedRecords) {
                    mInitSelectedRecords.put(recpt.getId(), "");
                }
            }
            setItems(items);
        }

        /**
         * Loops over allItems' size but selects by visible position, so under a search showing 3
         * of 10 rows, positions 0 to 2 change, then position 3 returns false and ends the loop.
         * With a limit of 2 and nothing selected, it likewise stops after two.
         */
        public static void setAllItemsSelected(ContactAdapter adapter, boolean selected) {
            for (int i = 0; i < adapter.allItems.size(); i++) {
                boolean success = adapter.setItemSelected(i, selected, true);
                // most likely selection limit is reached
                if (!success) break;
            }
        }

		// Makes an item selected and checks the check box to the proper state if necessary.
        // Returns whether the action was successful or not
		public boolean setItemSelected(int position, boolean select, boolean updateCheckBox) {
            // A position at or past the visible size fails with no side effects.
            if (visibleItems.size() <= position)  {
                return false; // out of bounds
            }
            // maintain the count of selected items
            boolean oldSelected = visibleItems.get(position).checked;
            // The limit blocks only new selections, so deselecting, or selecting an item already
            // selected, still works at the limit. With a limit of 2 and two selected, a third
            // select returns false and shows a warning.
            if (selectionLimit != -1 && select && !oldSelected && selectedCount >= selectionLimit) {
                showSnackBarResId(R.string.contact_picker_selection_count_limit_warning);
                return false;
            }

            // The count changes only when the item's checked state differs from the request, so
            // repeating the same call does not count twice.
            if (select && !oldSelected) selectedCount++;
            else if (!select && oldSelected) selectedCount--;

            ContactItem contactItem = visibleItems.get(position);
			contactItem.checked = select;
			// The checkbox is touched only when asked and once a row has been drawn; otherwise
			// checked alone holds the state until getView draws the row.
			if (updateCheckBox && contactItem.checkBox != null) {
				contactItem.checkBox.setChecked(select);
			}

			if (selectionListener != null) {
				// In single-select mode with autoClose, each successful call, deselection
				// included, finishes the screen before the listener is told.
				if (!multiSelect && autoClose) {
					// go back to the last screen
                    PTTActivity activity = getPttActivity();
                    if (activity != null) finish(true);
				}
				// The same call is made for selections and deselections.
				selectionListener.onUserSelected(contactItem.user);
			}
			return true;
		}

        public void setItems(List<PttpUser> items) {
            // A new list is filled, so a filter running in the background keeps the one it reads.
            List<ContactItem> newItems = new ArrayList<>();
            for (PttpUser item : items) {
                ContactItem contactItem = new ContactItem(item);
                AppLog.logDebug(TAG, "check mInitSelectedRecords " + item.getId() + "  " + mInitSelectedRecords.containsKey(item.getId()));
                // Matching is by user id, so a preselected user stays checked across rebuilds.
                if (mInitSelectedRecords.containsKey(item.getId())) {
                    contactItem.checked = true;
                }
                newItems.add(contactItem);
            }
            allItems = newItems;
            // The items start unchecked apart from the initial selection, which is not counted.
            selectedCount = 0;
            // When unfiltered, visibleItems is the same list as allItems.
            visibleItems = allItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts only the rows that pass the current search.
            return visibleItems.size();
        }

        @Nullable
        @Override
        public Object getItem(int i) {
            return visibleItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change whenever the filter changes the visible list.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ContactItem item = visibleItems.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a fresh row, and below item.checkBox is repointed to its
            // checkbox, so the item always refers to the row drawn last.
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.contact_selection_list_item, parent, false);

            TextView title = view.findViewById(R.id.title);
            title.setText(item.user.getName());

            TextView subtitle = view.findViewById(R.id.subtitle);
            subtitle.setText(PttUtils.getDistanceText(item.user, pttService));

            View iconView = view.findViewById(R.id.icon);
            iconView.setBackgroundDrawable(AttachmentFiles.getUserIcon(item.user));

            final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);
            item.checkBox = checkBox;
            // The row takes its state from item.checked, not from an older view, so scrolling or
            // refiltering shows the stored state.
            checkBox.setChecked(item.checked);
            // In single-select mode the checkbox graphic is removed, leaving the row click as the
            // way to select.
            if (!multiSelect) checkBox.setButtonDrawable(null);

            view.setOnClickListener(new CheckBoxToggleListener(checkBox));
            // The listener is bound to this visible position, so it refers to the list as filtered
            // when the row was drawn.
            checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, position, checkBox));
            return view;
        }

        @Override
        public Filter getFilter() {
            // One filter is created on first use and reused after that.
            if (filter == null) {
                filter = new UserFilter();
            }
            return filter;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
         * only publishResults changes visibleItems.
         */
        public class UserFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                AppLog.logDebug(TAG, "UserFilter.performFiltering " + constraint.toString());
                FilterResults filteredResults = new FilterResults();
                // An empty query returns allItems itself, making the full list visible again.
                if (constraint.length() > 0) {
                    ArrayList<ContactItem> filteredRecords = new ArrayList<>();

                    // Reads allItems once into a local; setItems swaps in a new list rather than
                    // changing this one.
                    List<ContactItem> items = allItems;
                    for (int i = 0; i < items.size(); i++) {
                         ContactItem item = items.get(i);
                        // Case-insensitive substring match on the name: the query "ann" matches
                        // "Joanna", since "JOANNA" contains "ANN".
                        boolean containsFilter = item.user.getName().toUpperCase().contains(constraint.toString().toUpperCase());
                        if (containsFilter || constraint.toString().isEmpty()) {
                            filteredRecords.add(item);
                        }
                    }
                    filteredResults.count = filteredRecords.size();
                    filteredResults.values = filteredRecords;
                } else {
                    filteredResults.count = allItems.size();
                    filteredResults.values = allItems;
                }
                return filteredResults;
            }

            public void publishResults(CharSequence charSequence, FilterResults results) {
                // The cast holds because both branches store an ArrayList, and setItems builds
                // allItems as one.
                visibleItems = (ArrayList<ContactItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
