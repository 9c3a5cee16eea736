/*
 * Makes the contact list tabs visible again when search closes, and returns false so SearchView
 * still runs its own close handling.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class ContactSearchCloseListener implements SearchView.OnCloseListener {
    @Override
    public final boolean onClose() {
        this.fragment.setTabsVisibility(View.VISIBLE);
        return false;
    }

    public final ContactListFragment fragment;

    public ContactSearchCloseListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }
}
