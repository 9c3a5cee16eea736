package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The main tabs as the login screen shows them once logged in (setMode(3)), in a PTTActivity not
 * bound to the service (its licence check waits). Callers number the tabs from 1; the unread mark
 * takes the position from 0.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PTTActivity> host;
    private ServiceController<PTTService> running;
    private PTTActivity activity;
    private MainFragment main;

    @Before
    public void showMain() {
        PttPreferences.instance = null;
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class));
        host = Robolectric.buildActivity(PTTActivity.class).setup();
        activity = host.get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        running = Robolectric.buildService(PTTService.class).create();
        activity.pttService = running.get(); // as the binding gives it behind a passed licence check
        activity.setMode(2);
        shadowOf(Looper.getMainLooper()).idle();
        // as the login screen switches once the directory is synchronised
        ((BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).applyPendingMode(3);
        shadowOf(Looper.getMainLooper()).idle();
        main = activity.mMainFragment;
    }

    @After
    public void tearDown() {
        host.destroy();
        running.get().onDestroy();
        PttPreferences.instance = null;
    }

    @Test
    public void eachCallerLandsOnTheTabItNames() {
        activity.showCallScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof CallListFragment);
        // the call list's empty view leads to the contacts
        main.getCurrentFragment().getView().findViewById(R.id.empty_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof ContactListFragment);
        main.selectTab(4); // a contact's "show on map"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof MapFragment);
        // a new message marks position 2
        assertTrue(main.pagerAdapter.getItem(2) instanceof MessagesFragment);
    }

    @Test
    public void selectingATabClearsItsUnreadMark() {
        main.setTabUnreadIndicator(2, true); // as PTTActivity does for an incoming message
        View mark = main.tabLayout.getTabAt(2).getCustomView().findViewById(R.id.unread_indicator);
        assertEquals(View.VISIBLE, mark.getVisibility());
        main.selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mark.getVisibility());
    }
}
