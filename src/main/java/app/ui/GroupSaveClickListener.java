/*
 * Validates and saves a group when the save button is clicked. It checks the name and, for
 * non-zero group types, normalises and validates the SIP address. It then clones the fragment's
 * group, applies the form values and flags, shows the progress dialog, and asks the group manager
 * to add, update or replace the group. Either validation failure marks the name field with an
 * error and focuses it.
 */
package app.ui;

import android.view.View;
import android.widget.RadioButton;

import app.attachment.LogFile;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpSipUri;
import com.goptt.ptt.R;

public final class GroupSaveClickListener implements View.OnClickListener {

    public final GroupFragment fragment;

    public GroupSaveClickListener(GroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final GroupFragment fragment = this.fragment;

        final boolean groupFilled = fragment.validateGroupName();
        final boolean uriFilled;

        // Group type 0 needs no address, so the URI check counts as passed.
        if (fragment.group.getGroupType() == 0){
            uriFilled = true;
        } else {
            //Format SIP address
            boolean containsPrefix = false;

            String uriField = fragment.sipAddress.trim();

            // Only the first scheme that the trimmed address starts with is handled, and later
            // schemes are not tried.
            String[] sipSchemes = GroupFragment.SIP_SCHEMES;
            int schemeCount = sipSchemes.length;

            for (int i = 0; i < schemeCount; ++i) {
                String sipScheme = sipSchemes[i];
                String schemeWithColon = sipScheme + ":";
                if (uriField.startsWith(schemeWithColon)) {

                    // Strips repeated copies of the prefix and puts back exactly one. For example,
                    // "sip:sip:a@b" becomes "sip:a@b", then "a@b", and is rebuilt as "sip:a@b".
                    while (true) {
                        uriField = uriField.replaceFirst(schemeWithColon, "");
                        if (!uriField.startsWith(schemeWithColon)) {
                            uriField = schemeWithColon + uriField;
                            containsPrefix = true;
                            break;
                        }
                    }
                    break;
                }
            }

            // An address that matches no scheme gets "sip:" added, so "a@b" becomes "sip:a@b".
            if (!containsPrefix) {
                uriField = "sip:" + uriField;
            }

            // The normalised address is written back before validation, so it stays on the
            // fragment even if validation fails.
            fragment.sipAddress = uriField;

            // Check if the URI is valid.
            uriFilled = new PttpSipUri(uriField).validate() == 0;
            if (!uriFilled) {
                fragment.groupNameField.setError(fragment.getText(R.string.Group_UriEmpty));
            }
        }

        if (!groupFilled || !uriFilled) {
            // Focus on group name in case of error.
            fragment.groupNameField.requestFocus();
        }

        // Save the group if everything is filled in correctly.
        if (groupFilled && uriFilled) {
            // Save changes to group settings.
            String groupName = fragment.groupNameField.getText().toString();
            String groupUri = fragment.sipAddress;
            RadioButton chatBtn = (RadioButton) fragment.findViewCached(R.id.radio_chat);
            RadioButton one2many = (RadioButton) fragment.findViewCached(R.id.radio_one2many);
            boolean isChat = chatBtn.isChecked();
            boolean isOne2many = one2many.isChecked();
            boolean assignOnStart = fragment.autoConnectSwitch.isChecked();
            boolean saveToContacts = fragment.permanentGroupSwitch.isChecked();

            LogFile.logDebug("GroupFragment", "Saving group: name=" + groupName + " uri=" + groupUri);

            // Modify group.
            PttpGroup modifyGroup = fragment.group.clone();
            modifyGroup.setName(groupName);
            modifyGroup.setUri(groupUri);
            // The chat radio maps to type 0 and any other choice to 1. Flags 1, 2 and 4 hold the
            // one-to-many, auto-connect and permanent-group choices.
            modifyGroup.setType(isChat ? 0 : 1);
            modifyGroup.setFlag(1, isOne2many);
            modifyGroup.setFlag(2, assignOnStart);
            modifyGroup.setFlag(4, saveToContacts);

            LogFile.logDebug("GroupFragment", String.format("saveGroup() %s with %d participants", modifyGroup.getName(), modifyGroup.getMembers().size()));
            fragment.lifecycleCallbacks = new GroupSaveCallback(fragment, fragment);

            // Show progress indicator.
            fragment.progressDialog.show();
            fragment.progressDialog.setMessage(fragment.getString(R.string.Group_SavingGroup));

            // Ask the service to manage groups.
            if (!fragment.isExistingGroup()) {
                LogFile.logDebug("GroupFragment", fragment + "saveGroup: addGroup");
                fragment.pttService.getGroupManager().addGroup(modifyGroup);
            } else if (fragment.group.isTemporary() || fragment.group.getUri().equals(modifyGroup.getUri())) {
                LogFile.logDebug("GroupFragment", fragment + "saveGroup: updateGroup");
                fragment.pttService.getGroupManager().updateGroup(modifyGroup);
            } else {
                LogFile.logDebug("GroupFragment", fragment + "saveGroup: replaceGroup");
                fragment.pttService.getGroupManager().replaceGroup(fragment.group, modifyGroup);
            }
        }
    }
}
