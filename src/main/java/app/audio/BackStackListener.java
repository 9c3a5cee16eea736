/*
 * Keeps the PTTActivity's drawer and current fragment in step with the fragment back stack: the
 * activity runs its own back-stack handling first, then the drawer is locked while any entry is on
 * the stack, and once the stack is empty it is unlocked and the current fragment is recomputed.
 */
package app.audio;

import com.dornefen.ptt.PTTActivity;

import java.util.Iterator;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    public final PTTActivity activity;

    @Override
    public final void onBackStackChanged() {
        PTTActivity current = this.activity;
        current.handleBackStackChanged();
        if (current.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            current.lockDrawer();
        } else {
        current.unlockDrawer();
        current.mCurrentFragment = null;

        // the last visible fragment becomes the current one
        Iterator iterator = current.getSupportFragmentManager().getFragments().iterator();

        while(iterator.hasNext()) {
            Fragment fragment = (Fragment)iterator.next();
            if (fragment.isVisible()) {
                // Later visible fragments overwrite earlier ones; if none is visible,
                // mCurrentFragment stays null.
                current.mCurrentFragment = fragment;
            }
        }}
    }


    public BackStackListener(PTTActivity activity) {
        super();
        this.activity = activity;
    }
}
