/*
 * Connects the contact list's tab bar to ContactListFragment. Selecting a tab logs its position,
 * then refreshes the menu items for that position, rebuilds the list and updates the empty-list
 * message, in that order.
 */
package app.ui;

import com.google.android.material.tabs.TabLayout;

import app.attachment.LogFile;
import app.util.TextHelper;

public class ContactTabListener implements TabLayout.OnTabSelectedListener {
    public final ContactListFragment contactList;

    public ContactTabListener(ContactListFragment contactList) {
        this.contactList = contactList;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        LogFile.logDebug("ContactListFragment", TextHelper.builder("onTabSelected: ").append(tab.getPosition()).toString());
        this.contactList.updateMenuItems(tab.getPosition());
        this.contactList.populateList();
        this.contactList.updateEmptyMessage();
    }

    /**
     * Unselect and reselect do nothing, so tapping the tab that is already selected does not
     * refresh the list.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
