package app.audio;

import b.i.c.a;

/**
 * Only keeps a reference to drawerHeader and overrides no callbacks.
 */
public final class DrawerListener implements a.c {

    public final DrawerHeader drawerHeader;
    public DrawerListener(DrawerHeader drawerHeader) {
        this.drawerHeader = drawerHeader;
    }
}
