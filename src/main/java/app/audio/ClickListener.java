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

    // Only the opening matters here.
    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }
}
