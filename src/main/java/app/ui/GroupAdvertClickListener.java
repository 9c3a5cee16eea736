/*
 * Accepts a group advert shown in the messages list. It adds the advertised group through the
 * service's Pttp object, refreshes the activity's view if one is attached, then switches the
 * messages fragment to mode 3.
 */
package app.ui;

import android.view.View;

import app.ui.MessagesViewerFragment.MessageAdapter.MessageItemVisitor;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpGroupAdvert;

public final class GroupAdvertClickListener implements View.OnClickListener {
    public final MessageItemVisitor owner;
    public final PttpGroupAdvert advert;

    public GroupAdvertClickListener(MessageItemVisitor messageItemVisitor, PttpGroupAdvert pttpGroupAdvert) {
        this.owner = messageItemVisitor;
        this.advert = pttpGroupAdvert;
    }

    @Override
    public final void onClick(View view) {
        this.owner.adapter.fragment.pttService.getPttp().addGroup(this.advert.getGroup());
        PTTActivity pTTActivity = (PTTActivity) this.owner.adapter.fragment.getActivity();
        // The fragment's mode is still set when no activity is attached.
        if (pTTActivity != null) {
            pTTActivity.refreshView();
        }
        this.owner.adapter.fragment.setMode(3);
    }
}
