/*
 * The drawer helper creates an activity without starting it, creates the service after
 * WorkManager's start-up, and sets numbered settings and presence_support from its two flags plus
 * the header name. It then injects the service and calls setupDrawer itself, and the drawer tests
 * check the result by item identifier. The other tests build a fully set-up activity with the
 * service unbindable to check the privacy dialog and key handling over a plain fragment. The last
 * hands out a real service binder while the keyguard is locked and counts unbinds when the screen
 * closes.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.startup.InitializationProvider;

import app.audio.PttPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.goptt.ptt.R;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The navigation drawer: its items, ids and sticky footer follow the service's settings, and a
 * selected item does what NavigationItemListener says. The activity is built before the service
 * exists, so its licence check waits for the service connection; the drawer is then built as
 * setMode(3) builds it once the service is there.
 */
@RunWith(RobolectricTestRunner.class)
public class PTTActivityTest {

    /**
     * Only create() runs on the activity, and pttService is assigned by hand instead of arriving
     * through a connection. Keys 72, 73 and 100 all take the presence flag, and 96 takes the
     * logout flag.
     */
    private static Drawer drawer(boolean presence, boolean logout) {
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).create().get();
        Robolectric.setupContentProvider(InitializationProvider.class); // WorkManager's start-up, as the host runs it
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        PttpSettings settings = service.getSettingsOrNull();
        for (int key : new int[] {72, 73, 100}) settings.setBool(key, presence);
        settings.setBool(96, logout);
        settings.setString(22, "Alice");
        PttPreferences.getInstance(activity).editor.putBoolean("presence_support", presence).commit();
        activity.pttService = service;
        activity.setupDrawer();
        return activity.mDrawerManager.drawerHolder;
    }

    /**
     * Keeps the drawer's order, so the assertions compare order as well as membership.
     */
    private static List<Long> ids(List<IDrawerItem> items) {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem item : items) ids.add(item.getIdentifier());
        return ids;
    }

    @Test
    public void drawerHasStatusMenuLogoutAndExitInTheStickyFooterWhichAsksBeforeExiting() {
        Drawer drawer = drawer(true, true);
        assertEquals(Arrays.asList(1L, 0L, 2L, 3L, 4L, 5L), ids(drawer.getDrawerItems()));
        // emergency, online, do not disturb, invisible
        assertEquals(Arrays.asList(10L, 7L, 8L, 9L), ids(drawer.getDrawerItem(1L).getSubItems()));
        // The exit item, id 6, is first in the sticky footer. Nothing is selected when the drawer
        // is built, hence position -1.
        assertEquals(0, drawer.getStickyFooterPosition(6L));
        assertEquals(-1, drawer.getCurrentSelectedPosition());
        assertEquals("Alice", ((TextView) drawer.getHeader().findViewById(R.id.user_name)).getText().toString());

        ((ViewGroup) drawer.getStickyFooter()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.messagebox_ask_exit_text),
                dialog.getContentView().getText().toString());
    }

    @Test
    public void withoutPresenceAndLogoutOnlyTheMenuIsShownAndAboutOpensTheAboutScreen() {
        Drawer drawer = drawer(false, false);
        // With both flags off, items 1 and 5 are gone and there is no sticky footer at all.
        assertEquals(Arrays.asList(0L, 2L, 3L, 4L), ids(drawer.getDrawerItems()));
        assertNull(drawer.getStickyFooter());

        // Selecting 3 with listeners fired goes through NavigationItemListener. The About screen
        // must get IS_ABOUT_LOGIN_SCREEN as false; reading it with a default of true proves the
        // argument was actually set.
        drawer.setSelection(3L, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recovered from the drawer layout's context, since the helper returns
        // only the drawer.
        PTTActivity activity = (PTTActivity) drawer.getDrawerLayout().getContext();
        assertEquals(app.ui.AboutFragment.class, activity.mCurrentFragment.getClass());
        assertFalse(activity.mCurrentFragment.getArguments().getBoolean("IS_ABOUT_LOGIN_SCREEN", true));
    }

    @Test
    public void agreeingToThePrivacyPolicyClosesItsDialogAndGoesOnToThePermissions() {
        // With the service unbindable, setup() leaves the privacy policy as the latest dialog
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PTTService.class));
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).setup().get();
        MaterialDialog policy = (MaterialDialog) ShadowDialog.getLatestDialog();
        policy.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(policy.isShowing());
        assertNotNull(shadowOf(activity).getLastRequestedPermission()); // the critical permissions
    }

    @Test
    public void keysReleasedAndLongPressedOverAFragmentOfAnotherKindGoOnAsWithoutOne() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PTTService.class));
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class).setup().get();
        // A plain Fragment with a layout, of none of the app's fragment types, is added directly
        // and must become the current fragment for the key checks.
        Fragment plain = new Fragment(R.layout.widget);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plain).commitNow();
        assertEquals(plain, activity.getCurrentFragment());

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(activity.onKeyLongPress(KeyEvent.KEYCODE_DPAD_UP, up)); // a system key, as with no fragment
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, up));
    }

    @Test
    public void serviceStoppedForTheLockedKeyguardIsUnboundOnceWhenTheScreenCloses() {
        // Locked before anything is built, so the service connects while the keyguard is locked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ActivityController<PTTActivity> screen = Robolectric.buildActivity(PTTActivity.class).create();
        Robolectric.setupContentProvider(InitializationProvider.class);
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        // Binding PTTService now hands the activity this service's binder, so the connection does
        // arrive.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PTTService.class), service.binder);
        screen.start().resume().visible(); // binds the service, which connects while the keyguard is locked
        shadowOf(Looper.getMainLooper()).idle();

        screen.get().finish();
        screen.pause().stop().destroy();

        // Counting matches rather than testing membership catches a second unbind of the same
        // connection; exactly one is expected.
        ServiceConnection connection = screen.get().getServiceConnection();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .filter(connection::equals).count());
    }
}
