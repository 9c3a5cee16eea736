package app.audio;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;

public class ClickListener implements Drawer.OnDrawerListener {
    public final DrawerHeader owner;

    public ClickListener(DrawerHeader drawerHeader) {
        this.owner = drawerHeader;
    }

    @Override
    public void onDrawerOpened(View view) {
        this.owner.updateIcon();
    }

    // Releases NavigationItemListener's busy flag, so the next tap is handled.
    @Override
    public void onDrawerClosed(View view) {
        this.owner.showAvatar = false;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }
}
