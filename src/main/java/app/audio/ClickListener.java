package app.audio;

import android.view.View;

import b.i.c.a;

public class ClickListener implements a.b_2 {
    public final DrawerHeader owner;

    public ClickListener(DrawerHeader drawerHeader) {
        this.owner = drawerHeader;
    }

    @Override
    public void a(View view) {
        this.owner.parent.activity.drawer.setOpen(true);
        this.owner.parent.activity.controller.refresh();
    }
}
