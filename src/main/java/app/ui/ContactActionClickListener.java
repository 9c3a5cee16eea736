/*
 * Starts a push-to-talk call from a contact row's action button. A group contact is wrapped as a
 * PttpGroup and passed to callGroup. Any other contact is converted with PttpUser.fromContact and
 * passed to callUser. The list's keyboard is then hidden and the activity switches to the call
 * screen.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpUser;

public final class ContactActionClickListener implements View.OnClickListener {
    public final ContactEntryRowAdapter owner;
    public final boolean isGroup;
    public final PttpContact contact;

    public ContactActionClickListener(ContactEntryRowAdapter owner, boolean isGroup, PttpContact contact) {
        this.owner = owner;
        this.isGroup = isGroup;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        ContactEntryRowAdapter owner = this.owner;
        boolean isGroup = this.isGroup;
        PttpContact pttpContact = this.contact;
        // isGroup is fixed when the listener is built, so each instance always makes the same kind
        // of call.
        if (isGroup) {
            PttpGroup pttpGroup = new PttpGroup(pttpContact);
            owner.pttService.callGroup(pttpGroup);
        } else {
            PttpUser pttpUser = PttpUser.fromContact(pttpContact);
            owner.pttService.callUser(pttpUser);
        }
        // The keyboard is hidden before the screen switch. The call screen is skipped when getActivity()
        // returns no activity.
        owner.presenter.hideKeyboard();
        PTTActivity activity = (PTTActivity) owner.presenter.getActivity();
        if (activity != null) {
            activity.showCallScreen();
        }
    }
}
