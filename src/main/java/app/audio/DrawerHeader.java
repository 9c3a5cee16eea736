package app.audio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import b.i.c.a;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;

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
    public a drawerHolder;

    // Drawer Layout Elements
    public ImageView headerIcon;
    public boolean iconSet = false;
    public boolean showAvatar = false;
    public int userStatus;

    public DrawerHeader(PTTActivity mainActivity) {
        userStatus = 1;
        activity = mainActivity;
    }

    /*
    * Check if the drawer is open
    */

    public boolean isDrawerOpen() {
        // Reports closed while drawerHolder, its layout or builder.i is missing, so it can be
        // called before the drawer is set up.
        boolean open = false;
        if (drawerHolder != null) {
            b.i.c.h_2 builder = drawerHolder.a;
            DrawerLayout layout = builder.h;
            if (layout != null && builder.i != null) {
                open = layout.o(builder.m);
            }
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
        if (service != null && service.isConnected(context)) {
            status = service.getUserStatus();
            switch (status) {
                case 2:
                    drawable = e.h.e.a.c(context, R.drawable.drawer_header_user_do_not_disturb);
                    break;
                case 3:
                    drawable = e.h.e.a.c(context, R.drawable.drawer_header_user_online);
                    break;
                case 4:
                    drawable = e.h.e.a.c(context, R.drawable.contact_emergency);
                    break;
                default:
                    drawable = e.h.e.a.c(context, R.drawable.drawer_header_user_invisible);
                    break;
            }
        } else {
            drawable = e.h.e.a.c(context, R.drawable.contact_online);
        }
        if (drawable != null) {
            drawable.setColorFilter(e.h.e.a.b(context, R.color.drawer_icon), PorterDuff.Mode.MULTIPLY);
        }
        // This runs even when drawable is null, which clears the background.
        headerIcon.setBackgroundDrawable(drawable);
    }}
