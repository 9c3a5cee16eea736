package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.goptt.ptt.R;

/**
 * Click listener for "change group members" button.
 */
public final class GroupMembersClickListener implements View.OnClickListener
{
	public final GroupFragment fragment;
	
	/**
	 * Constructor.
	 *
	 * @param fragment the group fragment
	 */
	public GroupMembersClickListener(GroupFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Opens the contact picker preloaded with the group's current members. A save goes to
	 * GroupMembersCallback.
	 */
	@Override
	public final void onClick(View view)
	{
		ContactPickerFragment picker = new ContactPickerFragment();
		picker.title = this.fragment.group.getName();
		picker.subtitle = this.fragment.getString(R.string.contact_picker_group_members);
		picker.actionText = this.fragment.getString(R.string.Group_Save);
		picker.setSelectedContacts(this.fragment.group.getMembers());
		// The picker stays open after selection.
		picker.autoClose = false;
		picker.selectionListener = new GroupMembersCallback(this.fragment);
		
		PTTActivity activity = (PTTActivity) this.fragment.getActivity();
		// Nothing is shown when no activity is returned.
		if (activity != null)
		{
			activity.showFragment(picker);
		}
	}
}
