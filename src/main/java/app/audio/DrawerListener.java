package app.audio;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

/**
 * Only keeps a reference to drawerHeader. Navigation clicks are left to the drawer.
 */
public final class DrawerListener implements Drawer.OnDrawerNavigationListener {

    public final DrawerHeader drawerHeader;
    public DrawerListener(DrawerHeader drawerHeader) {
        this.drawerHeader = drawerHeader;
    }

    @Override
    public boolean onNavigationClickListener(View view) {
        // false lets the drawer handle the click as usual.
        return false;
    }
}
