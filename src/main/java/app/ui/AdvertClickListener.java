/*
 * Opens the group screen for an advert in the message list when the advert is clicked. The
 * listener reaches the hosting fragment through the visitor's adapter, builds a GroupFragment for
 * the advert's group, and passes it to the activity's addFragment.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpGroupAdvert;
import androidx.fragment.app.Fragment;

public final class AdvertClickListener implements View.OnClickListener {

    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor host;
    public final PttpGroupAdvert advert;

    public AdvertClickListener(MessagesViewerFragment.MessageAdapter.MessageItemVisitor host, PttpGroupAdvert advert) {
        this.host = host;
        this.advert = advert;
    }

    @Override
    public final void onClick(View v) {
        final MessagesViewerFragment.MessageAdapter.MessageItemVisitor host = this.host;
        final PttpGroupAdvert advert = this.advert;
        final Fragment parent = host.adapter.fragment;

        // The new fragment is built before the activity check, so it is simply dropped when the
        // activity is gone.
        final GroupFragment fragment = GroupFragment.newInstance(advert.getGroup());

        // A null from getActivity() makes this click do nothing.
        final PTTActivity activity = (PTTActivity) parent.getActivity();
        if (activity != null) {
            activity.addFragment(fragment);
        }
    }
}
