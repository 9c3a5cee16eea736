/*
 * Forwards material drawer events to the DrawerHeader it holds; only the open and close events
 * change it, and slide movement is ignored.
 */
package app.audio;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

public class DrawerOpenCloseListener implements Drawer.OnDrawerListener {
    public final DrawerHeader owner;

    public DrawerOpenCloseListener(DrawerHeader drawerHeader) {
        this.owner = drawerHeader;
    }

    @Override
    public void onDrawerOpened(View view) {
        // The header's icon is refreshed each time the drawer finishes opening.
        this.owner.updateIcon();
    }

    // Releases NavigationItemListener's busy flag, so the next tap is handled.
    @Override
    public void onDrawerClosed(View view) {
        this.owner.itemClickBusy = false;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }
}
