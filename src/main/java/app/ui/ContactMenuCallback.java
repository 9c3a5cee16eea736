/*
 * Acts on a choice from a contact's menu by dispatching on the chosen item's id. Ids 0 to 5 open a
 * delete dialog, open a details screen, open a conversation, send a callback request, move to the
 * map, or open a recipient picker for a group advertisement; other ids do nothing. Screens are
 * pushed through the list fragment's PTTActivity. The menu dialog is dismissed after the switch
 * whatever was chosen.
 */
package app.ui;

import android.content.Intent;
import android.location.Location;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.goptt.ptt.R;

import app.attachment.LogFile;
import ext.location.LocationUtils;

public final class ContactMenuCallback implements MaterialSimpleListAdapter.Callback {
    public final ContactEntryRowAdapter owner;
    public final PttpContact contact;
    public final boolean isGroup;

    public ContactMenuCallback(ContactEntryRowAdapter owner, PttpContact contact, boolean isGroup) {
        this.owner = owner;
        this.contact = contact;
        this.isGroup = isGroup;
    }

    @Override
    public final void onMaterialListItemSelected(MaterialDialog materialDialog, int position, MaterialSimpleListItem materialSimpleListItem) {
        ContactEntryRowAdapter owner = this.owner;
        PttpContact pttpContact = this.contact;
        boolean isGroup = this.isGroup;
        // Both wrappers are built from the same contact before the switch. Cases 0 to 2 pick one
        // of them by isGroup, while cases 3 and 4 use the user form and case 5 the group form
        // without checking the flag.
        PttpGroup pttpGroup = new PttpGroup(pttpContact);
        PttpUser pttpUser = PttpUser.fromContact(pttpContact);
        // The id, not the position argument, selects the action, so the menu's item order can
        // change as long as each item keeps its id.
        switch ((int) materialSimpleListItem.getId()) {
            case 0:
                if (isGroup) {
                    // A group is deleted by its URI, a contact by the whole PttpUser.
                    owner.presenter.showDeleteGroupDialog(pttpGroup.getUri());
                } else {
                    owner.presenter.showDeleteContactDialog(pttpUser);
                }
                break;
            case 1:
                if (isGroup) {
                    ContactListFragment contactFragment = owner.presenter;
                    GroupFragment groupFragment = GroupFragment.newInstance(pttpGroup);
                    // When getActivity() returns null the details screen is simply not added; the
                    // same holds for every addFragment call below.
                    PTTActivity pttActivity = (PTTActivity) contactFragment.getActivity();
                    if (pttActivity != null) {
                        pttActivity.addFragment(groupFragment);
                    }
                } else {
                    ContactListFragment contactFragment = owner.presenter;
                    ContactFragment contactDetailsFragment = ContactFragment.newInstance(pttpUser);
                    PTTActivity pttActivity = (PTTActivity) contactFragment.getActivity();
                    if (pttActivity != null) {
                        pttActivity.addFragment(contactDetailsFragment);
                    }
                }
                break;
            case 2:
                if (isGroup) {
                    ContactListFragment contactFragment = owner.presenter;
                    // A group conversation is set up through the fragment's public fields (peer
                    // type, URI and name), while a contact uses the newForContact factory.
                    MessagesViewerFragment messagesViewerFragment = new MessagesViewerFragment();
                    messagesViewerFragment.peerType = MessagesViewerFragment.PeerType.GROUP;
                    messagesViewerFragment.groupUri = pttpGroup.getUri();
                    messagesViewerFragment.groupName = pttpGroup.getName();
                    PTTActivity pttActivity = (PTTActivity) contactFragment.getActivity();
                    if (pttActivity != null) {
                        pttActivity.addFragment(messagesViewerFragment);
                    }
                } else {
                    ContactListFragment contactFragment = owner.presenter;
                    MessagesViewerFragment messagesViewerFragment = MessagesViewerFragment.newForContact(pttpUser);
                    PTTActivity pttActivity = (PTTActivity) contactFragment.getActivity();
                    if (pttActivity != null) {
                        pttActivity.addFragment(messagesViewerFragment);
                    }
                }
                break;
            case 3:
                PttpIm im = owner.pttService.getIm();
                // The callback request is a PttpMessage built for this user and sent through the
                // native IM object; each wrapper is passed together with its C pointer.
                PttpCallbackRequest pttpCallbackRequest = new PttpCallbackRequest(pttpUser);
                PttpModuleJNI.PttpIm_send(im.swigCPtr, im, PttpMessage.getCPtr(pttpCallbackRequest), pttpCallbackRequest);
                break;
            case 4:
                // When the main fragment is missing, a warning is logged and the page is not
                // changed, but the position broadcast below is still built and sent.
                PTTActivity mapActivity = owner.presenter.getPttActivity();
                if (mapActivity != null) {
                    MainFragment mainFragment = mapActivity.mMainFragment;
                    if (mainFragment == null) {
                        LogFile.logWarning("PttActivity", "PTTActivity.showMapScreen: mMainFragment is NULL");
                    } else {
                        mainFragment.selectPage(4);
                    }
                }
                // The intent goes through the activity's broadcast manager, so it is not sent when
                // getActivity() returns no activity.
                Location location = LocationUtils.toLocation(pttpUser.getLocation());
                Intent intent = new Intent("com.dornefen.ptt.intent.action.SHOW_POSITION");
                intent.putExtra("com.dornefen.ptt.map.activity.extra.DEFAULT_POSITON", location);
                PTTBaseActivity activity = (PTTActivity) owner.presenter.getActivity();
                if (activity != null) {
                    activity.localBroadcastManager.sendBroadcast(intent);
                }
                break;
            case 5:
                ContactListFragment contactFragment = owner.presenter;
                // currentGroup is stored on the list fragment before the picker opens; the title
                // below reads the group name from there.
                contactFragment.currentGroup = pttpGroup;
                ContactPickerFragment contactPickerFragment = new ContactPickerFragment();
                contactPickerFragment.title = contactFragment.pttService.getResources().getString(R.string.Groups_SelectRecipients) + " " + contactFragment.currentGroup.getName();
                contactPickerFragment.subtitle = contactFragment.pttService.getResources().getString(R.string.Groups_SendInvitation);
                contactPickerFragment.actionText = contactFragment.pttService.getResources().getString(R.string.Groups_SendAdvertisement);
                // The picker reports the chosen recipients to the list fragment's advertCallback,
                // not to this callback.
                contactPickerFragment.selectionListener = contactFragment.advertCallback;
                PTTActivity pttActivity = (PTTActivity) contactFragment.getActivity();
                if (pttActivity != null) {
                    pttActivity.addFragment(contactPickerFragment);
                }
                break;
            default:
                break;
        }
        materialDialog.dismiss();
    }
}
