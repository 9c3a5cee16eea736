package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import app.audio.License;
import app.audio.PttPreferences;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.goptt.ptt.R;
import com.mikepenz.materialdrawer.Drawer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;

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
 * The login screen as PTTActivity shows it (setMode(2)). The activity is not bound to the service,
 * so its licence check waits; the service runs on the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PTTActivity> host;
    private ServiceController<PTTService> running;
    private PTTActivity activity;
    private PTTService service;
    private LoginFragment login;

    @Before
    public void showLogin() {
        PttPreferences.instance = null;
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class));
        host = Robolectric.buildActivity(PTTActivity.class).setup();
        activity = host.get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        running = Robolectric.buildService(PTTService.class).create();
        service = running.get();
        activity.pttService = service; // as the binding gives it behind a passed licence check
        activity.setMode(2);
        shadowOf(Looper.getMainLooper()).idle();
        login = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void tearDown() {
        host.destroy();
        running.get().onDestroy();
        License.instance = null;
        PttPreferences.instance = null; // the next test's Application reads its own preferences
    }

    private void connectAs(String user, String password) {
        ((EditText) login.getView().findViewById(R.id.login_user)).setText(user);
        ((EditText) login.getView().findViewById(R.id.login_password)).setText(password);
        login.getView().findViewById(R.id.login_button).performClick();
    }

    @Test
    public void connectStoresTheCredentialsLogsInAndShowsTheMainScreen() {
        connectAs(" alice ", "secret");
        assertTrue(login.progressDialog.isShowing());
        // where the service reads them as it starts: the engine's settings, then the preferences
        assertEquals("alice", service.getSettingsOrNull().getString(22));
        assertEquals("secret", service.getSettingsOrNull().getString(6));
        assertEquals("alice", PttPreferences.getInstance(app).getUserName());
        assertEquals("secret", PttPreferences.getInstance(app).getPassword());
        shadowOf(Looper.getMainLooper()).idle();
        // the directory is synchronised: the dialog closes, the main screen replaces the login
        // screen, and leaving it is no cancel
        assertFalse(login.progressDialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertTrue(service.isLoggedIn());
    }

    @Test
    public void anEmptyUserNameStoresNothingAndDoesNotConnect() {
        connectAs("  ", "secret");
        assertFalse(login.progressDialog.isShowing());
        assertEquals("", PttPreferences.getInstance(app).getPassword());
        assertFalse(service.isSipActive());
    }

    @Test
    public void cancellingTheConnectProgressEndsTheAttempt() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        connectAs("alice", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isSipActive()); // waiting for a network
        login.progressDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isSipActive());
    }

    /** Drawer item by id, tapped in the opened drawer; the drawer slides frame by frame as the screen is drawn. */
    private void tapDrawerItem(long id) {
        Drawer drawer = activity.mDrawerManager.drawerHolder;
        drawer.openDrawer();
        frames(drawer);
        RecyclerView items = drawer.getRecyclerView();
        items.findViewHolderForAdapterPosition(drawer.getPosition(id)).itemView.performClick();
        frames(drawer);
    }

    private static void frames(Drawer drawer) {
        for (int i = 0; i < 60; i++) {
            drawer.getDrawerLayout().computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void afterALoginHereTheDrawerOpensOneScreenAfterAnother() throws IOException {
        License.instance = new License(new ByteArrayInputStream(new byte[0])); // loaded, and refused
        connectAs("alice", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        tapDrawerItem(2L);
        assertTrue(activity.mCurrentFragment instanceof SettingsFragment);
        activity.onBackPressed();
        tapDrawerItem(3L);
        assertTrue(activity.mCurrentFragment instanceof AboutFragment);
    }
}
