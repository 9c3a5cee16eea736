/*
 * Shows the user's contacts in a list with All, Users and Groups tabs, and drives the options
 * menu, search and the actions for adding a contact, creating a group, calling several users at
 * once and refreshing the list from the XDM service. populateList fills the contacts list from the
 * PTT service according to the selected tab and hands it to ContactEntryRowAdapter, re-running the
 * search filter when a query is typed. Service broadcasts trigger a repopulation, and XDM state
 * changes end a refresh started from the menu. Menu items are shown per tab by updateMenuItems and
 * then limited by permission flags in onPrepareOptionsMenu, which onPttReady reads from the
 * service. onCreateView must run before the menu is built, because the menu code reads tabLayout.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import app.audio.ContactsActionHandler;
import app.audio.PttPreferences;
import app.ui.ContactPickerFragment.SelectionListener;

import com.mikepenz.iconics.IconicsDrawable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.PttpUserList;
import com.dornefen.ptt.PttpXdmService;
import com.goptt.ptt.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import androidx.fragment.app.FragmentActivity;

public class ContactListFragment extends SubMainFragment {

	private static final String TAG = "ContactListFragment";

	/**
	 * The list the adapter is built around; populateList refills this same object on later calls
	 * instead of replacing it, so the adapter keeps seeing its current contents.
	 */
	public List<PttpContact> contacts;
	/**
	 * Set only when the user starts a refresh from the menu, so handleBroadcast shows the refresh
	 * snackbar only for refreshes the user asked for, and cleared on the next terminal XDM state.
	 */
	public boolean refreshPending;
	public Menu optionsMenu;

	public ListView contactListView;

	public SearchView searchView;

	/**
	 * Static, so the permission flags are shared by every instance; they stay false until
	 * onPttReady reads them from the service.
	 */
	public static boolean canAddContact = false;
	public static boolean canCreateGroup = false;

	public TabLayout tabLayout;

	public ContactsActionHandler contactRefresher;
	public PttpGroup currentGroup;
	public ContactPickerFragment talkToManyFragment;
	public ContactEntryRowAdapter contactAdapter;
	public MenuItem searchMenuItem;

	public final BroadcastReceiverHelper broadcastListener = new BroadcastReceiverHelper() {
		{
			// Priority 1 orders this receiver against other ordered-broadcast receivers; the
			// listed actions are exactly the ones handleBroadcast tests for.
			filter.setPriority(1);
			filter.addAction(PttpModuleJNI.pttp_event_to_str(18));
			filter.addAction(PttpModuleJNI.pttp_event_to_str(19));
			filter.addAction("UPDATE_UI");
			filter.addAction("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED");
			filter.addAction(PttpModuleJNI.pttp_event_to_str(32));
		}

		@Override
		public void onIntentReceived(Intent intent) {
			ContactListFragment.this.handleBroadcast(intent);
		}
	};

	/**
	 * Called by the talk-to-many picker; an empty selection only closes the picker, while a
	 * non-empty one closes it, starts a call to every selected user and switches to the call
	 * screen.
	 */
	public SelectionListener talkToManyCallback = new SelectionListener() {
		@Override
		public void onUsersSelected(List<PttpUser> selectedUsers) {
			PTTActivity activity = getPttActivity();
			if (selectedUsers.isEmpty()) {
				if (activity != null) {
					activity.clearBackStack();
				}
				return;
			}

			LogFile.logDebug(TAG, "Num of selected contacts: " + selectedUsers.size());
			// Copies the selection into a LinkedList because that is the list type handed to
			// callUsers.
			LinkedList<PttpUser> contacts = new LinkedList<>();
			contacts.addAll(selectedUsers);

			if (activity != null) {
				// The picker is removed from the back stack before the call starts, so Back from
				// the call screen does not return to it.
				activity.clearBackStack();
			}

			pttService.callUsers(contacts);

			PTTActivity contactListActivity = (PTTActivity) getActivity();
			if (contactListActivity != null) {
				contactListActivity.showCallScreen();
			}
		}

		@Override
		public void onUserSelected(PttpUser user) {
			// nothing to do
		}
	};

	/**
	 * Sends one group advertisement per selected user for whatever currentGroup holds when the
	 * selection arrives; the snackbar is shown once after the loop and not at all for an empty
	 * selection.
	 */
	public SelectionListener advertCallback = new SelectionListener() {
		@Override
		public void onUsersSelected(List<PttpUser> selectedUsers) {
			if (selectedUsers.isEmpty()) {
				return;
			}

			for (PttpUser member : selectedUsers) {
				PTTService ptt = ContactListFragment.this.pttService;
				PttpGroup group = ContactListFragment.this.currentGroup;
				PttpIm im = ptt.getIm();
				PttpGroupAdvert ad = new PttpGroupAdvert(member, group);
				PttpModuleJNI.PttpIm_send(im.swigCPtr, im, PttpMessage.getCPtr(ad), ad);
			}

			showSnackBarResId(R.string.Groups_GroupsAdvertisementSent);
		}

		@Override
		public void onUserSelected(final PttpUser user) {
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogFile.logDebug(TAG, "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");

		// Any cancelled or failed result is ignored, including for codes that would otherwise
		// reach super.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			// Request codes: 1 opens a blank contact editor and reloads, 2 edits and 3 deletes the
			// user named by the "uri" extra, 11 opens and 12 deletes the group named by the
			// "group" extra, 10 starts group creation; any other code goes to the superclass.
			case 1: {
				ContactFragment fragment = new ContactFragment();
				PTTActivity activity = (PTTActivity) getActivity();
				if (activity != null) {
					activity.addFragment(fragment);
				}
				populateList();
				break;
			}
			case 2: {
				String userUri = (String) data.getSerializableExtra("uri");
				PttpUser user = pttService.getUser(userUri);
				ContactFragment fragment = ContactFragment.newInstance(user);
				PTTActivity activity = (PTTActivity) getActivity();
				if (activity != null) {
					activity.addFragment(fragment);
				}
				break;
			}
			case 3: {
				String userUri = (String) data.getSerializableExtra("uri");
				PttpUser user = pttService.getUser(userUri);
				showDeleteContactDialog(user);
				break;
			}
			case 11: {
				String groupId = (String) data.getSerializableExtra("group");
				PttpGroup group = pttService.getGroup(groupId);
				GroupFragment fragment = GroupFragment.newInstance(group);
				PTTActivity activity = (PTTActivity) getActivity();
				if (activity != null) {
					activity.addFragment(fragment);
				}
				break;
			}
			case 12: {
				String groupId = (String) data.getSerializableExtra("group");
				showDeleteGroupDialog(groupId);
				break;
			}
			case 10:
				createGroup();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public String getTitle() {
		return DornefenPushToTalk.getStringById(R.string.MainCall_Contacts);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.logDebug(TAG, this + ".onCreate()");

		setHasOptionsMenu(true);
		// Tells the base fragment which layout onCreateView inflates.
		layoutId = R.layout.contact_list;
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		// Always returns false. Back goes to the call screen when there is no search view or it is
		// iconified. Otherwise it only collapses the search.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			super.handleKeyUp(keyCode, event);
			return false;
		}
		if (searchView == null) {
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

	@Override
	public void onPttReady() {
		LogFile.logDebug(TAG, this + ".onReady()");
		super.onPttReady();

		// Fetches the service again here because it becomes usable only once PTT is ready; the
		// list is filled before the permission flags are read.
		pttService = DornefenPushToTalk.instance.getPttService();
		populateList();

		if (pttService != null) {
			PttpSettings pttpSettings = pttService.getSettings();
			// A missing settings object counts as not allowed to add contacts.
			canAddContact = pttpSettings == null ? false : pttpSettings.getBoolean(76);
			canCreateGroup = pttService.canCreateGroups();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogFile.logDebug(TAG, "ContactListFragment:onCreateOptionsMenu");
		// The menu is cleared and inflated again on each call, so menu items from a previous
		// screen do not remain.
		hideKeyboard();
		menu.close();
		menu.clear();
		inflater.inflate(R.menu.menu_contactslist, menu);
		optionsMenu = menu;
		// Needs tabLayout, so this only works after onCreateView has run.
		updateMenuItems(tabLayout.getSelectedTabPosition());

		// Reads the query from the old SearchView before it is replaced below, so the text the
		// user typed survives the menu being rebuilt.
		CharSequence query = searchView != null ? searchView.getQuery() : null;

		searchMenuItem = menu.findItem(R.id.option_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Both listeners return false so SearchView keeps its default handling; each keystroke
			// and each submit re-filters the adapter and updates the empty-list text.
			@Override
			public boolean onQueryTextChange(String newText) {
				contactAdapter.getFilter().filter(newText);
				updateEmptyMessage();
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				contactAdapter.getFilter().filter(query);
				updateEmptyMessage();
				return false;
			}
		});
		searchView.setOnCloseListener(new ContactSearchCloseListener(this));

		// The Bluetooth item is only updated on API 18 and later; on older versions it keeps its
		// inflated state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			updateBluetoothMenuItem(menu.findItem(R.id.option_bluetooth), BaseFragment.connectionState);
		}

		// Puts the saved query into the new SearchView before updateSearchVisibility decides
		// whether the search item is shown.
		applySearchQuery(searchView, query);

		updateSearchVisibility();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(layoutId, container, false);
		LogFile.logDebug(TAG, this + ".onCreateView()");

		if (view == null) {
			return null;
		}

		contactListView = (ListView) view.findViewById(R.id.contactListLayout);
		// Items can take focus so controls inside each row stay clickable.
		contactListView.setHeaderDividersEnabled(true);
		contactListView.setItemsCanFocus(true);
		contactListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		View emptyView = view.findViewById(R.id.empty_view);
		contactListView.setEmptyView(emptyView);

		tabLayout = (TabLayout) view.findViewById(R.id.tabs);

		// Before Lollipop the tab bar's scroll flags are cleared, so it does not scroll with the
		// list.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
			params.setScrollFlags(0);
			tabLayout.setLayoutParams(params);
		}

		// Tab order sets the positions used elsewhere: 0 is All, 1 is Users, 2 is Groups.
		TabLayout.Tab allTab = tabLayout.newTab();
		allTab.setText(getString(R.string.MainCall_All));
		tabLayout.addTab(allTab);
		TabLayout.Tab usersTab = tabLayout.newTab();
		usersTab.setText(getString(R.string.MainCall_Users));
		tabLayout.addTab(usersTab);
		TabLayout.Tab groupsTab = tabLayout.newTab();
		groupsTab.setText(getString(R.string.MainCall_Groups));
		tabLayout.addTab(groupsTab);

		ContactTabListener tabListener = new ContactTabListener(this);
		tabLayout.addOnTabSelectedListener(tabListener);

		// Registered here and unregistered in onDestroy, so each view creation is matched by one removal.
		broadcastListener.registerForActivity(this, TAG);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogFile.logDebug(TAG, this + ".onDestroy()");
		broadcastListener.unregisterFromActivity(this);
	}

	private void handleBroadcast(Intent intent) {

		String action = intent.getAction();
		LogFile.logDebug(TAG, this + ".handleBroadcast(): received action " + action);

		// Broadcasts that arrive before the service is ready are dropped; onPttReady fills the
		// list once it is ready.
		if (pttService == null) {
			LogFile.logDebug(TAG, this + ".handleBroadcast(): ptt is null, doing nothing");
			return;
		}

		if (PttpModuleJNI.pttp_event_to_str(18).equals(action) || PttpModuleJNI.pttp_event_to_str(19).equals(action) || PttpModuleJNI.pttp_event_to_str(32).equals(action) || "UPDATE_UI".equals(action)) {
			populateList();
		} else if ("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED".equals(action)) {
			// A missing state extra reads as 0 and is passed to the terminal-state test like any
			// other value.
			int state = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
			// Non-terminal states are ignored, so the progress dialog stays up until the sync
			// finishes. On success the list is reloaded even without a pending refresh; on failure
			// it is left as it was.
			if (PttpModuleJNI.PttpXdmState_isTerminal(state)) {
				boolean success = PttpModuleJNI.PttpXdmState_isSuccess(state);
				progressDialog.dismiss();
				if (success) {
					if (refreshPending) {
						showSnackBarResId(R.string.Xdms_List_Refreshed);
					}
					populateList();
				} else {
					if (refreshPending) {
						showSnackBarResId(R.string.Xdms_List_RefreshedError);
					}
				}
				refreshPending = false;
			}
		}
	}

	public final void createGroup() {
		// Builds an empty local group and sets flag 0 on it before the member picker opens;
		// nothing is sent to the server here.
		final PttpGroup group = new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1("", ""), true);
		PttpModuleJNI.PttpGroup_setFlag__SWIG_1(group.swigCPtr, group, 0, true);

		ContactPickerFragment pickerFragment = new ContactPickerFragment();

		pickerFragment.title = getString(R.string.Groups_NewGroup);
		pickerFragment.subtitle = getString(R.string.contact_picker_group_members);

		IconicsDrawable icon = new IconicsDrawable(getAppContext());
		icon.icon(CommunityMaterial.Icon.cmd_arrow_right);
		icon.colorRes(R.color.floating_button_icon);
		pickerFragment.floatingIcon = icon;
		pickerFragment.setInitialSelection(group.getMembers());
		// autoClose is false, so the picker stays on the back stack after the selection is made.
		pickerFragment.autoClose = false;
		pickerFragment.selectionListener = new SelectionListener() {

			@Override
			public void onUsersSelected(List<PttpUser> selectedUsers) {
				// Removes duplicate picks, then adds the current user under the "Me" label unless
				// they were already picked, so the new group always includes its creator.
				PttpUserList newMembers = new PttpUserList();
				for (PttpUser contact : selectedUsers) {
					if (!newMembers.containsUser(contact)) {
						newMembers.add(contact);
					}
				}
				PttpUser thisUser = new PttpUser(pttService.getPttp().getMyContact().getUri(), getString(R.string.Group_Me));
				if (!newMembers.containsUser(thisUser)) {
					newMembers.add(thisUser);
				}
				group.setMembers(newMembers);

				// Now that we got the user choice, go to group screen
				GroupFragment fragment = GroupFragment.newInstance(group);
				PTTActivity activity = (PTTActivity) getActivity();
				if (activity != null) {
					activity.addFragment(fragment);
				}
			}

			@Override
			public void onUserSelected(PttpUser user) {
			}
		};

		PTTActivity activity = (PTTActivity) getActivity();
		if (activity != null) {
			activity.addFragment(pickerFragment);
		}
	}

	public void showDeleteContactDialog(final PttpUser user) {
		if (getActivity() != null) {
			MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
			// The confirmation text is built from a format string that takes the user's display
			// name.
			dialog.content(String.format(getResources().getString(R.string.ContactList_DeleteOneConfirmation), user.getDisplayName()));
			dialog.positiveText(android.R.string.ok);
			dialog.negativeText(android.R.string.cancel);
			dialog.onPositive(new DeleteContactListener(this, user));
			dialog.show();
		}
	}

	public void showDeleteGroupDialog(final String uriId) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
			// Looks the group up by id only to show its name; the delete itself receives just the
			// id.
			builder.content(String.format(getResources().getString(R.string.Groups_DeleteGroup), pttService.getGroup(uriId).getDisplayName()));
			builder.positiveText(android.R.string.ok);
			builder.negativeText(android.R.string.cancel);
			builder.onPositive(new DeleteGroupCallback(this, uriId));
			builder.show();
		}
	}

	public void hideKeyboard() {
		LogFile.logDebug(TAG, "[xxx] hiding keyboard");
		InputMethodManager inputMethodManager = (InputMethodManager) DornefenPushToTalk.instance.getSystemService(PTTActivity.INPUT_METHOD_SERVICE);

		Activity activity = getPttActivity();
		// Uses the window token of the focused view; when nothing has focus, a new View stands in
		// for it.
		View view = activity != null ? activity.getCurrentFocus() : null;

		if (view == null) {
			view = new View(activity);
		}

		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (optionsMenu != null) {
			optionsMenu.close();
		}

		// Items that open a submenu are consumed here without any further action.
		if (!item.hasSubMenu()) {

			switch (item.getItemId()) {
				case R.id.option_addcontact:
					ContactFragment fragment = new ContactFragment();
					PTTActivity activity = (PTTActivity) getActivity();
					if (activity != null) {
						activity.addFragment(fragment);
					}
					// Add contact breaks out of the switch and reaches the final return true, like
					// the other handled items.
					populateList();
					break;

				case R.id.option_newgroup:
					createGroup();
					return true;

				case R.id.option_refresh:

					// Starts an XDM sync and shows progress; the result comes back as an XDM state
					// broadcast, which handleBroadcast uses to dismiss the dialog and report.
					refreshPending = true;
					progressDialog.setMessage(getString(R.string.Xdms_List_Refreshing));
					progressDialog.show();

					PttpXdmService service = pttService.getXdmService();
					PttpModuleJNI.PttpXdmService_synchronize(service.swigCPtr, service);
					return true;

				case R.id.option_talktomany:
					// The picker caps the number of selected users at the stored
					// "max_adhoc_group_size", which defaults to 60.
					int maxGroupSize = PttPreferences.getInstance(getActivity()).prefs.getInt("max_adhoc_group_size", 60);
					talkToManyFragment = new ContactPickerFragment();
					talkToManyFragment.title = pttService.getResources().getString(R.string.ContactList_TalkToMany);
					talkToManyFragment.subtitle = pttService.getResources().getString(R.string.ContactList_SelectContacts);
					talkToManyFragment.actionText = pttService.getResources().getString(R.string.ContactList_Call);
					talkToManyFragment.selectionListener = talkToManyCallback;
					talkToManyFragment.selectionLimit = maxGroupSize;
					talkToManyFragment.autoClose = false;

					PTTActivity a = (PTTActivity) getActivity();
					if (a != null) {
						a.addFragment(talkToManyFragment);
					}
					return true;

				default:
					return false;
			}
		}
		return true;
	}

	public void populateList() {
		LogFile.logDebug(TAG, "populateList");
		if (pttService != null) {

			// The first call takes the service's contact list whatever tab is selected; later
			// calls refill that same list for the tab. For example, the Groups tab at position 2
			// maps to type 1 and loads only groups.
			if (contacts == null) {
				contacts = pttService.getContacts();
			} else {
				if (getSelectedTabType() == 0) {
					List<PttpUser> allContacts = pttService.getUsers();
					contacts.clear();
					contacts.addAll(allContacts);
				} else if (getSelectedTabType() == 1) {

					List<PttpGroup> myGroups = pttService.getGroupList().getGroups();
					if (myGroups == null) {
						// A missing group list is treated as empty, so the Groups tab shows the
						// empty message instead of failing.
						myGroups = Collections.emptyList();
					}

					List<PttpContact> filteredList = new ArrayList<>(myGroups);

					contacts.clear();
					contacts.addAll(filteredList);
				} else {
					contacts.clear();
					contacts.addAll(pttService.getContacts());
				}
			}
		}

		updateEmptyMessage();

		// The adapter is created once and attached the first time the list has none; later calls
		// only refresh its data.
		if (contactListView.getAdapter() == null) {

			if (contactAdapter == null) {
				contactAdapter = new ContactEntryRowAdapter(getActivity(), contacts, this, pttService);
			}
			contactListView.setAdapter(contactAdapter);
		} else {

			// While a query is typed the filter is re-run so the visible rows stay filtered.
			// Otherwise both adapter lists point at the refreshed contacts and every new URI gets
			// an unselected entry, while existing selections are kept.
			if (searchView != null && searchView.getQuery().length() != 0) {
				contactAdapter.getFilter().filter(searchView.getQuery());
			} else {
				contactAdapter.allContacts = contacts;
				contactAdapter.contacts = contacts;
				for (PttpContact contact : contacts) {
					if (contactAdapter.selectedContacts.get(contact.getUri()) == null) {
						contactAdapter.selectedContacts.put(contact.getUri(), false);
					}
				}
				contactAdapter.notifyDataSetChanged();
			}

		}
		updateSearchVisibility();
	}

	/**
	 * Converts tab position into the type used by populateList and onPrepareOptionsMenu: position
	 * 1 (Users) gives 0, position 2 (Groups) gives 1, and position 0 (All) gives 2.
	 */
	public final int getSelectedTabType() {
		if (tabLayout.getSelectedTabPosition() == 1) {
			return 0;
		}

		if (tabLayout.getSelectedTabPosition() == 2) {
			return 1;
		}

		return 2;
	}

	@Override
	public void onPause() {
		super.onPause();
		LogFile.logDebug(TAG, this + ".onPause()");
		// Unregistered here and registered again in onResume, so the refresher only runs between those
		// two calls.
		if (contactRefresher != null) {
			contactRefresher.unregister();
		}
	}

	public final void updateEmptyMessage() {
		boolean searching = false;
		// A query counts as a search only while the search item is visible; when the list is empty
		// the item is hidden and the tab-specific text is shown instead.
		if (searchMenuItem != null && searchMenuItem.isVisible()) {
			searching = searchView.getQuery().length() > 0;
		}
		TextView emptyText = (TextView) findChildView(R.id.message);
		// Returns quietly when the message view is not present.
		if (emptyText == null) {
			return;
		}
		if (searching) {
			emptyText.setText(R.string.search_no_results);
		} else {
			hideKeyboard();
			if (tabLayout.getSelectedTabPosition() == 1) {
				emptyText.setText(R.string.ContactList_NoUsers);
			} else if (tabLayout.getSelectedTabPosition() == 2) {
				emptyText.setText(R.string.ContactList_NoGroups);
			} else {
				emptyText.setText(R.string.ContactList_NoContacts);
			}
		}
	}

	public final void updateSearchVisibility() {
		// The search item is hidden whenever the current list is empty, and the empty-list text is
		// refreshed for that case.
		boolean hasResults = contacts.size() > 0;
		if (searchMenuItem != null) {
			searchMenuItem.setVisible(hasResults);
		}
		if (!hasResults) {
			updateEmptyMessage();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		if (menu == null) {
			return;
		}

		// Runs after updateMenuItems has set the items for the tab and limits them by permission.
		// On the Users tab, for example, add contact follows canAddContact while new group stays
		// hidden.
		if (getSelectedTabType() == 0) {
			MenuItem contactItem = menu.findItem(R.id.option_addcontact);
			if (contactItem != null) {
				contactItem.setVisible(canAddContact);
			}
		} else if (getSelectedTabType() == 1) {
			MenuItem groupItem = menu.findItem(R.id.option_newgroup);
			if (groupItem != null) {
				groupItem.setVisible(canCreateGroup);
			}
		} else {
			MenuItem contactItem = menu.findItem(R.id.option_addcontact);
			if (contactItem != null) {
				contactItem.setVisible(canAddContact);
			}
			MenuItem groupItem = menu.findItem(R.id.option_newgroup);
			if (groupItem != null) {
				groupItem.setVisible(canCreateGroup);
			}
		}
	}

	/**
	 * Takes the raw tab position, not the type from getSelectedTabType: 0 shows all three items, 1
	 * hides new group, 2 shows only new group.
	 */
	public void updateMenuItems(int tabPosition) {
		if (optionsMenu == null) {
			return;
		}

		MenuItem contactItem = optionsMenu.findItem(R.id.option_addcontact);
		MenuItem talkToMany = optionsMenu.findItem(R.id.option_talktomany);
		MenuItem groupItem = optionsMenu.findItem(R.id.option_newgroup);

		switch (tabPosition) {
			case 0:
				if (contactItem != null) {
					contactItem.setVisible(true);
				}

				if (talkToMany != null) {
					talkToMany.setVisible(true);
				}

				if (groupItem != null) {
					groupItem.setVisible(true);
				}
				break;

			case 1:
				if (contactItem != null) {
					contactItem.setVisible(true);
				}

				if (talkToMany != null) {
					talkToMany.setVisible(true);
				}

				if (groupItem != null) {
					groupItem.setVisible(false);
				}
				break;

			case 2:
				if (contactItem != null) {
					contactItem.setVisible(false);
				}

				if (talkToMany != null) {
					talkToMany.setVisible(false);
				}

				if (groupItem != null) {
					groupItem.setVisible(true);
				}
				break;
		}

		// Talk-to-many is hidden on every tab when the service does not allow it, overriding the
		// choice made for the tab above.
		if (!pttService.canTalkToMany()) {
			if (talkToMany != null) {
				talkToMany.setVisible(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogFile.logDebug(TAG, this + ".onResume()");
		// contactRefresher may be null, in which case resuming registers nothing.
		if (contactRefresher != null) {
			contactRefresher.register();
		}
	}
}
