/*
 * Turns taps on navigation drawer items into actions on the activity held by a DrawerHeader,
 * chosen by each item's numeric identifier: opening a fragment, showing the logout or exit dialog,
 * or setting a status and refreshing the header icon.
 */
package app.audio;

import android.os.Bundle;
import android.view.View;

import app.ui.AboutFragment;
import app.ui.LogListFragment;
import app.ui.ReportIssueFragment;
import app.ui.SettingsFragment;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import androidx.fragment.app.Fragment;

/**
 * Handles drawer item taps. itemClickBusy acts as a busy flag: once an item is handled, later taps
 * are ignored until something else clears it.
 * DrawerOpenCloseListener clears it when the drawer closes.
 */
public final class NavigationItemListener implements Drawer.OnDrawerItemClickListener {

    public final DrawerHeader presenter;

    @Override
    public final boolean onItemClick(View view, int position, IDrawerItem item) {
        DrawerHeader presenter = this.presenter;
        // The identifier is narrowed to int, so only its low 32 bits choose the case.
        long identifier = item.getIdentifier();
        int itemId = (int)identifier;

        // While the flag is set the tap is dropped, but false is still returned.
        if (!presenter.itemClickBusy) {
            presenter.itemClickBusy = true;
            switch (itemId) {
                case 0:
                    presenter.activity.addFragment(new LogListFragment());
                    break;

                case 2:
                    presenter.activity.addFragment(new SettingsFragment());
                    break;

                // Opens the About fragment with IS_ABOUT_LOGIN_SCREEN set to false.
                case 3:

                    Fragment aboutFragment = new AboutFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("IS_ABOUT_LOGIN_SCREEN", false);
                    aboutFragment.setArguments(arguments);
                    presenter.activity.addFragment(aboutFragment);
                    break;

                case 4:
                    presenter.activity.addFragment(new ReportIssueFragment());
                    break;

                case 5:
                    presenter.activity.showLogoutDialog();
                    break;

                case 6:
                    presenter.activity.showExitDialog();
                    break;

                // Identifiers 7 to 10 map to status values 3, 2, 1 and 4; updateIcon runs after
                // each change so the header icon follows the new status.
                case 7:
                    presenter.activity.setStatus(3);
                    presenter.updateIcon();
                    break;
                case 8:
                    presenter.activity.setStatus(2);
                    presenter.updateIcon();
                    break;
                case 9:
                    presenter.activity.setStatus(1);
                    presenter.updateIcon();
                    break;
                case 10:
                    presenter.activity.setStatus(4);
                    presenter.updateIcon();
                    break;
                // Unknown identifiers, including 1, clear the flag again so they do not block the
                // next tap.
                default:
                    presenter.itemClickBusy = false;
                    break;

            }
        }

        // Returning false leaves the event unconsumed, so the drawer library goes on with its own
        // click handling.
        return false;
    }
    public NavigationItemListener(DrawerHeader presenter) {
        super();
        this.presenter = presenter;
    }
}
