package app.ui;

import android.os.Bundle;
import android.view.View;

import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import app.attachment.LogFile;

/**
 * The main screen: calls, contacts, messages and map as pages of the tab host. Callers number
 * the tabs from 1 (1 calls, 2 contacts, 3 messages, 4 map); the unread mark takes the position
 * from 0.
 */
public class MainFragment extends TabHostFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFile.logDebug("MainFragment", "onCreate()");
        this.layoutId = R.layout.tab_host;
    }

    /**
     * The pager is new with every view, so the tabs are added again each time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tabIcons.clear();
        addTab("calls", CommunityMaterial.Icon2.cmd_phone, CallListFragment.class);
        addTab("contacts", CommunityMaterial.Icon.cmd_account_multiple, ContactListFragment.class);
        addTab("messages", CommunityMaterial.Icon2.cmd_message_text, MessagesFragment.class);
        addTab("map", CommunityMaterial.Icon2.cmd_map_marker, MapFragment.class);
    }

    /**
     * Before the first view exists there is no pager yet, and nothing is selected.
     */
    public void selectTab(int tabNumber) {
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(tabNumber - 1);
        }
    }

    /**
     * The location settings were switched on: an open map page shows the own position.
     */
    public void onLocationResolved() {
        BaseFragment current = getCurrentFragment();
        if (current instanceof MapFragment) {
            ((MapFragment) current).showMyLocation();
        }
    }

    public void selectPage(int tabNumber) {
        selectTab(tabNumber);
    }
}
