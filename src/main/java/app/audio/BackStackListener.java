package app.audio;

import com.dornefen.ptt.PTTActivity;

import java.util.Iterator;

/**
 * Keeps the drawer locked while the back stack is non-empty.
 */
public final class BackStackListener implements e.l.c.c0.l_2 {

    public final PTTActivity activity;

    @Override
    public final void a() {
        PTTActivity current = this.activity;
        current.handleBackStackChanged();
        if (current.o().J() > 0) {
            current.lockDrawer();
        } else {
        current.unlockDrawer();
        current.mCurrentFragment = null;

        // the last visible fragment becomes the current one
        Iterator iterator = current.o().M().iterator();

        while(iterator.hasNext()) {
            e.l.c.m_2 fragment = (e.l.c.m_2)iterator.next();
            if (fragment.M()) {
                current.mCurrentFragment = fragment;
            }
        }}
    }


    public BackStackListener(PTTActivity activity) {
        super();
        this.activity = activity;
    }
}
