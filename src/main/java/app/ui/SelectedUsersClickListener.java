/*
 * When clicked, hands the picker's checked users to its selection listener, then clears the
 * activity's back stack if the picker is set to auto-close.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpUser;

import java.util.ArrayList;

public final class SelectedUsersClickListener implements View.OnClickListener
{
    public final ContactPickerFragment fragment;

    public SelectedUsersClickListener(final ContactPickerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        ContactPickerFragment frag = this.fragment;
        // collect the users that are checked in the list
        ArrayList<PttpUser> contacts = new ArrayList<>();
        // Users are collected in allItems order; with none checked, the listener still receives an
        // empty list.
        for (ContactPickerFragment.ContactItem item : frag.adapter.allItems)
        {
            if (item.checked)
            {
                contacts.add(item.user);
            }
        }
        if (frag.selectionListener != null)
        {
            frag.selectionListener.onUsersSelected(contacts);
        }
        // autoClose clears the activity's whole back stack, not just this fragment.
        if (frag.autoClose)
        {
            PTTActivity activity = frag.getPttActivity();
            if (activity != null)
            {
                activity.clearBackStack();
            }
        }
    }
}
