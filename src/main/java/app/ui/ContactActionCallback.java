/*
 * Handles the entry picked from a call's action menu, dispatching on the item id. Id 0 opens the
 * call detail screen, id 1 opens the message viewer for the call's contact or group, and id 2
 * plays the call's audio and redraws the list. The dialog is dismissed after every choice except
 * id 0 while the floor is held, which returns early.
 */
package app.ui;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpContact;
import androidx.fragment.app.Fragment;

public final class ContactActionCallback implements MaterialSimpleListAdapter.Callback {
	public final CallListAdapter adapter;
	public final PttpCall call;

	public ContactActionCallback(CallListAdapter adapter, PttpCall call) {
		super();
		this.adapter = adapter;
		this.call = call;
	}

	@Override
	public final void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
        CallListAdapter adapter = ContactActionCallback.this.adapter;
        PttpCall call = ContactActionCallback.this.call;
        PTTActivity activity;

        // The id is the one given when the menu item was built, narrowed from long to int.
        int itemId = (int) item.getId();
	    switch (itemId) {
            case 0:

                // While the floor is held the detail screen stays closed, and the early return
                // also leaves the dialog open.
                if (adapter.service.floorHeld) {
                    return;
                }
                Fragment controller = adapter.controller;
                CallDetailFragment detailFragment = new CallDetailFragment();
                detailFragment.pttCall = call;
                // getActivity() is null when the controller fragment is detached; in that case
                // nothing is added, but the dialog is still dismissed.
                activity = (PTTActivity) controller.getActivity();

                if (activity != null) {
                    activity.addFragment(detailFragment);
                }
                break;
            case 1:
                Fragment parentFragment = adapter.controller;
                MessagesViewerFragment viewerFragment = new MessagesViewerFragment();
                PttpContact contact = call.getContact();
                int callType = call.getType();

                // Types 0, 1 and 3 set groupUri with peer type GROUP, and type 2 sets remoteUri
                // with peer type CONTACT. Any other type leaves both unset, and the viewer still
                // opens.
                switch (callType) {
                    case 0:
                    case 1:
                        viewerFragment.groupUri = contact.getUri();
                        viewerFragment.peerType = MessagesViewerFragment.PeerType.GROUP;
                        break;
                    case 2:
                        viewerFragment.remoteUri = contact.getUri();
                        viewerFragment.peerType = MessagesViewerFragment.PeerType.CONTACT;
                        break;
                    case 3:
                        viewerFragment.groupUri = contact.getUri();
                        viewerFragment.peerType = MessagesViewerFragment.PeerType.GROUP;
                        break;
                    default:
                        break;
                }

                activity = (PTTActivity) parentFragment.getActivity();

                if (activity != null) {
                    activity.addFragment(viewerFragment);
                }
                break;
            case 2:
                adapter.store.playAudioForCall(call);
                // Redraws every row so the list shows the playback state that was just requested.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        dialog.dismiss();
	}
}
