/*
 * Edits or creates a group on the fragment's own group object, filling the form once the PTT
 * service is ready. Saving, member editing and name focus are handed to separate listeners. The
 * title and the save button text depend on whether the service already stores the group's URI and
 * whether flag 0 marks the user as owner. While the permanent switch is checked, it forces the
 * auto-connect switch on and locks it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.attachment.LogFile;
import app.audio.ContactsActionHandler;
import app.util.TextHelper;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

public class GroupFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String[] SIP_SCHEMES = new String[]{"sip", "sips"};
    public ContactsActionHandler lifecycleCallbacks;
    /**
     * Defaults to a new empty native group; newInstance replaces it with the clone of the given
     * group.
     */
    public PttpGroup group = new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_0(), true);
    public Switch autoConnectSwitch = null;
    public EditText groupNameField;
    public Switch permanentGroupSwitch = null;
    /**
     * Holds the group's URI when editing, or the bare "sip:" prefix for a new group the user does
     * not own. It is not set here for a new owned group.
     */
    public String sipAddress;

    public static GroupFragment newInstance(PttpGroup pttpGroup) {
        GroupFragment groupFragment = new GroupFragment();
        groupFragment.group = pttpGroup.clone();
        return groupFragment;
    }

    @Override
    public String getTitle() {
        // An existing group takes precedence, so an owned existing group still shows
        // Groups_UpdateGroup.
        if (isExistingGroup()) {
            return DornefenPushToTalk.getStringById(R.string.Groups_UpdateGroup);
        } else if (isOwner()) {
            return DornefenPushToTalk.getStringById(R.string.Groups_NewGroup);
        } else {
            return DornefenPushToTalk.getStringById(R.string.Groups_AddGroup);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogFile.logDebug("GroupFragment", this + ".onCreate()");
        this.layoutId = R.layout.group;
        setHasOptionsMenu(true);
    }

    @Override
    public void onPttReady() {
        LogFile.logDebug("GroupFragment", this + "onReady()");
        super.onPttReady();
        boolean editable = false;
        this.groupNameField = (EditText) findChildView(R.id.group_name);
        StringBuilder builder = TextHelper.builder("Group name: ");
        builder.append(this.group.getName());
        builder.append(" owned: ");
        builder.append(isOwner());
        builder.append(" type: ");
        builder.append(this.group.getGroupType());
        LogFile.logDebug("GroupFragment", builder.toString());
        // The switches are bound in onCreateView, so it must have run first. Flag 2 sets the auto-connect
        // switch and flag 4 the permanent switch.
        this.autoConnectSwitch.setChecked(this.group.hasFlag(2));
        this.permanentGroupSwitch.setChecked(this.group.hasFlag(4));
        updateMembersView();
        // An empty name is treated as a new group, and only then is the form left blank.
        if (this.group.getName().length() == 0) {
            if (!isOwner()) {
                this.sipAddress = "sip:";
            }
        } else {
            LogFile.logDebug("GroupFragment", TextHelper.builder("Editing group: ").append(this.group.getUri()).toString());
            this.groupNameField.setText(this.group.getName());
            this.sipAddress = this.group.getUri();
            // Type 0 selects chat. Otherwise flag 1 selects one-to-many, and without it
            // prearranged is selected.
            if (this.group.getGroupType() == 0) {
                LogFile.logDebug("GroupFragment", "Checking CHAT!");
                ((RadioButton) findChildView(R.id.radio_chat)).setChecked(true);
            } else if (this.group.hasFlag(1)) {
                ((RadioButton) findChildView(R.id.radio_one2many)).setChecked(true);
            } else {
                ((RadioButton) findChildView(R.id.radio_prearranged)).setChecked(true);
            }
        }
        View membersButton = findChildView(R.id.groupMembersButton);
        View typeGroup = findChildView(R.id.radio_group_type);
        // Non-owners see neither the type choice nor the
        // members button.
        if (isOwner()) {
            typeGroup.setVisibility(View.VISIBLE);
            membersButton.setVisibility(View.VISIBLE);
        } else {
            typeGroup.setVisibility(View.GONE);
            membersButton.setVisibility(View.GONE);
        }
        Button saveButton = (Button) findChildView(R.id.saveGroupButton);
        // For a new group the members button is hidden even for owners, overriding the visibility
        // set above.
        if (isExistingGroup()) {
            saveButton.setText(getString(R.string.Group_Save));
        } else {
            membersButton.setVisibility(View.GONE);
        }
        saveButton.setOnClickListener(new GroupSaveClickListener(this));
        membersButton.setOnClickListener(new GroupMembersClickListener(this));
        // The focus listener is attached only when the name field is enabled.
        if (this.groupNameField.isEnabled()) {
            editable = true;
        }
        if (editable) {
            this.groupNameField.setOnFocusChangeListener(new GroupNameFocusListener(this));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing the menu leaves this screen with no options items.
        menu.close();
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(this.layoutId, viewGroup, false);
        if (view == null) {
            return null;
        }
        this.autoConnectSwitch = (Switch) view.findViewById(R.id.autoConnect);
        this.permanentGroupSwitch = (Switch) view.findViewById(R.id.permanentGroup);
        // Only the permanent switch is observed; changes to the auto-connect switch are not.
        this.permanentGroupSwitch.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFile.logDebug("GroupFragment", this + ".onDestroy()");
    }

    public final boolean isExistingGroup() {
        // Looks the group up by URI in the service, and a non-empty result means it is already
        // stored. pttService must be set.
        return !this.pttService.getGroup(this.group.getUri()).isEmpty();
    }

    public final boolean isOwner() {
        return this.group.hasFlag(0);
    }

    public final void updateMembersView() {
        TextView membersText = (TextView) findChildView(R.id.groupMembers);
        if (isOwner()) {
            membersText.setVisibility(View.VISIBLE);
            // The member count fills the Group_GroupMembers format; for example, three members
            // puts 3 into that string.
            membersText.setText(String.format(getString(R.string.Group_GroupMembers), new Object[]{Integer.valueOf(this.group.getMembers().size())}));
            return;
        }
        membersText.setVisibility(View.GONE);
    }

    public final boolean validateGroupName() {
        // Trims the entered name and writes it back, so a name of only spaces becomes empty and
        // fails.
        String name = this.groupNameField.getText().toString().trim();
        this.groupNameField.setText(name);
        boolean valid = false;
        // Valid means at least one character remains after trimming.
        if (this.groupNameField != null && this.groupNameField.length() > 0) {
            valid = true;
        }
        if (!(valid || this.groupNameField == null)) {
            this.groupNameField.setError(getText(R.string.Group_NameEmpty));
        }
        return valid;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogFile.logDebug("GroupFragment", this + ".onPause()");
        // Unregisters here and registers again in onResume, so the two calls must stay paired.
        if (this.lifecycleCallbacks != null) {
            this.lifecycleCallbacks.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFile.logDebug("GroupFragment", this + ".onResume()");
        if (this.lifecycleCallbacks != null) {
            this.lifecycleCallbacks.register();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A checked permanent switch disables auto-connect and forces it on. Unchecking re-enables
        // auto-connect and also leaves it checked.
        if (this.permanentGroupSwitch.isChecked()) {
            this.autoConnectSwitch.setEnabled(false);
            this.autoConnectSwitch.setChecked(true);
            return;
        }
        this.autoConnectSwitch.setEnabled(true);
        this.autoConnectSwitch.setChecked(true);
    }

    /**
     * Delegates to findChildView without a cache of its own.
     */
    public View findViewCached(int viewId) {
        return findChildView(viewId);
    }
}
