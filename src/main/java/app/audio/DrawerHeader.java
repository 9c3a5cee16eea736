package app.audio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.materialdrawer.Drawer;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;
import androidx.core.content.ContextCompat;

/**
 * Class to describe a drawer header
 *
 */

public class DrawerHeader {
    /**
     * The activity's pttService is read on every updateIcon call, so a service attached later is
     * still picked up.
     */
    public PTTActivity activity;
    public Drawer drawerHolder;

    // Drawer Layout Elements
    public ImageView headerIcon;
    public boolean iconSet = false;
    public boolean itemClickBusy = false;
    public int userStatus;
    /**
     * Set while the login screen is up: lockDrawer and unlockDrawer then leave the drawer alone.
     */
    public boolean locked = false;
    /**
     * Drawer state saved with the activity: 1 locked for login, 2 locked, 3 unlocked.
     */
    public int state = 1;

    public DrawerHeader(PTTActivity mainActivity) {
        userStatus = 1;
        activity = mainActivity;
    }

    /*
    * Check if the drawer is open
    */

    public boolean isDrawerOpen() {
        // Reports closed while drawerHolder, its layout or its slider is missing, so it can be
        // called before the drawer is set up.
        boolean open = false;
        if (drawerHolder != null) {
            open = drawerHolder.isDrawerOpen();
        }
        return open;
    }

    /**
     * Updates the status icon with the proper icon for the current user status.
     */
    public void updateIcon() {
        // Does nothing until headerIcon has been assigned.
        if (headerIcon == null) return;
        PTTService service = activity.pttService;
        Drawable drawable = null;
        int status = 0;
        Context context = DornefenPushToTalk.instance.getApplicationContext();
        // Without a connected service the status is not read and contact_online is shown. Status
        // values other than 2, 3 and 4 fall back to the invisible icon.
        if (service != null && service.isConnected()) {
            status = service.getUserStatus();
            switch (status) {
                case 2:
                    drawable = ContextCompat.getDrawable(context, R.drawable.drawer_header_user_do_not_disturb);
                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(context, R.drawable.drawer_header_user_online);
                    break;
                case 4:
                    drawable = ContextCompat.getDrawable(context, R.drawable.contact_emergency);
                    break;
                default:
                    drawable = ContextCompat.getDrawable(context, R.drawable.drawer_header_user_invisible);
                    break;
            }
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.contact_online);
        }
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.drawer_icon), PorterDuff.Mode.MULTIPLY);
        }
        // This runs even when drawable is null, which clears the background.
        headerIcon.setBackgroundDrawable(drawable);
    }

    public void refresh() {
        updateIcon();
    }

    public boolean isOpen() {
        return isDrawerOpen();
    }
}
