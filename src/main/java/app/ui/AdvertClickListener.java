package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpGroupAdvert;

public final class AdvertClickListener implements View.OnClickListener {

    public final ContactsFragment.ContactsSection.ContactsItemHost host;
    public final PttpGroupAdvert advert;

    public AdvertClickListener(ContactsFragment.ContactsSection.ContactsItemHost host, PttpGroupAdvert advert) {
        this.host = host;
        this.advert = advert;
    }

    @Override
    public final void onClick(View v) {
        final ContactsFragment.ContactsSection.ContactsItemHost host = this.host;
        final PttpGroupAdvert advert = this.advert;
        final e.l.c.m_2 parent = host.section.fragment;

        // The fragment is built before the activity check, so it is created even when the click
        // ends up opening nothing.
        final GroupFragment fragment = GroupFragment.newInstance(advert.getGroup());

        // A null from i() makes this click do nothing.
        final PTTActivity activity = (PTTActivity) parent.i();
        if (activity != null) {
            activity.addFragment(fragment);
        }
    }
}
