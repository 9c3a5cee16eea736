/*
 * Turns a multi-user pick from the contact picker into a group's member list: it drops repeats,
 * includes the local user, stores the list on the GroupFragment, refreshes its member view and
 * clears the activity back stack.
 */
package app.ui;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.PttpUserList;
import com.goptt.ptt.R;

import java.util.List;

public class GroupMembersCallback implements ContactPickerFragment.SelectionListener {

    public final GroupFragment groupFragment;

    public GroupMembersCallback(GroupFragment groupFragment) {
        this.groupFragment = groupFragment;
    }

    @Override
    public void onUserSelected(PttpUser pttpUser) {

    }

    @Override
    public void onUsersSelected(List<PttpUser> users) {
        // save members
        PttpUserList list = new PttpUserList();
        for (PttpUser u : users) {
            // containsUser skips a user already added, so a repeated pick appears once.
            if (!list.containsUser(u)) list.add(u);
        }
        // always add yourself
        PttpUser me = new PttpUser(groupFragment.pttService.getPttp().getMyContact().getUri(), groupFragment.getString(R.string.Group_Me));
        // The local user is built from the service's own contact URI and the Group_Me label, and
        // is added unless containsUser already finds it.
        if (!list.containsUser(me)) list.add(me);

        groupFragment.group.setMembers(list);
        groupFragment.updateMembersView();
        PTTActivity activity = groupFragment.getPttActivity();
        if (activity != null) {
            activity.clearBackStack();
        }
    }
}
