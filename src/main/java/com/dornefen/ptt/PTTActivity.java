/*
 * Runs the main screen of a push-to-talk client. It shows one of three fragment screens (login,
 * main tabs, message list) in a single container, builds and locks the navigation drawer, and
 * turns local broadcasts and EventBus events into screen changes and dialogs. onCreate builds the
 * permissions helper, registers the power-save receiver, stores any launch intent, fixes the
 * orientation, creates the toolbar and drawer wrapper, and installs the grant listener. onResume
 * registers the local receiver, binds the service and runs the policy and permission check.
 * onReady then picks the screen from the login and XDM state and from pending message extras. Most
 * methods share mMode, mCurrentFragment, mMainFragment and mDrawerManager, and assume that
 * onCreate ran to its end and that pttService is set.
 */
package com.dornefen.ptt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.ActivityDismissListener;
import app.audio.BackStackListener;
import app.audio.DrawerOpenCloseListener;
import app.ptt.core.DialogButtonListener;
import app.audio.DrawerListener;
import app.audio.DrawerHeader;
import app.audio.ExitDialogCallback;
import app.audio.GoogleLocationAggregator;
import app.audio.LocationAggregator;
import app.ptt.core.LocationAskPositiveListener;
import app.audio.LogoutDialogCallback;
import app.audio.NavigationItemListener;
import app.audio.PttPreferences;
import app.ble.ConnectionState;
import app.ble.HeadsetAudioManager;
import app.ui.LoginFragment;
import app.ui.MainFragment;
import app.ui.MessagesFragment;
import app.ui.MessagesViewerFragment;
import app.ui.BaseFragment;
import app.ui.TabHostFragment;
import app.di.module.ActivityFactory;
import app.di.module.ActivityModule;
import app.di.module.PermissionsHelperFactory;
import app.util.ScreenSizeHelper;
import app.attachment.AttachmentFiles;
import app.attachment.BroadcastReceiverHelper;
import app.attachment.DiagnosticsLogger;
import app.attachment.LogFile;
import app.attachment.PermissionCheck;
import app.attachment.PermissionsHelper;
import app.attachment.PolicyDialogCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.goptt.ptt.R;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.appcompat.app.ActionBarDrawerToggle;
import app.mode.ActivityMode;
import com.google.android.gms.common.api.ResolvableApiException;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/** The main GUI class for the PTT app. */
public class PTTActivity
        extends PTTBaseActivity
{
    /**
     * Built once when the class initializes, by joining two string resources with a single space,
     * so the pattern follows the resource strings rather than the device locale at call time.
     */
    public static final String DATE_TIME_FORMAT = DornefenPushToTalk.getStringResource(R.string.fmt_month_day_year) + " " + DornefenPushToTalk.getStringResource(R.string.fmt_hour_24_minute_second);

    /**
     * Becomes true only at the end of a full onCreate. If onCreate returns early because the
     * activity is finishing, it stays false, and onDestroy returns right after handling the
     * receiver.
     */
    public boolean mActive;
    /**
     * Assigned in onCreate and read in onResume for the privacy-policy flag, so onResume depends
     * on onCreate having reached the shortcut step.
     */
    public PttPreferences mPreferences;
    /**
     * Created in onCreate. Its drawerHolder stays null until setupDrawer runs, and its state is 1
     * on login, 2 after lockDrawer and 3 after unlockDrawer. onSaveInstanceState stores that state
     * minus one.
     */
    public DrawerHeader mDrawerManager;

    // Modes: 1 = initial, 2 = login, 3 = main, 4 = messages
    public int mMode = 1;
    /**
     * Set by a MESSAGES intent in onNewIntent. onReady reads it and clears it on every path except
     * the early return taken while a conversation viewer is current.
     */
    public boolean mShowMessagesPending = false;
    /**
     * Holds the extras of the last MESSAGES intent. Only the logged-in path of onReady consumes
     * them and sets this back to null.
     */
    public Bundle mPendingExtras = null;
    /**
     * Lets the ResolutionEvent handler start at most one location-settings resolution until it is
     * armed again. onCreate re-arms it, and so does a result for request code 65534, whatever its
     * outcome.
     */
    public boolean mNeedsLocationCheck = true;
    /**
     * Lets the LocationModeEvent handler show its Yes/No dialog once, until onCreate arms it
     * again.
     */
    public boolean mNeedsGoogleApiCheck = true;
    /**
     * Created lazily on the first switch to mode 3 and reused after that. The broadcast receiver
     * and showCallScreen check it for null because it does not exist before main mode.
     */
    public MainFragment mMainFragment = null;
    /**
     * Updated when a fragment is added or replaced, and re-read from the primary navigation
     * fragment after a removal or pop. It is saved and restored with the instance state.
     */
    public Fragment mCurrentFragment = null;

    /**
     * Set by the grant listener. While it is true, every onResume calls the listener again.
     */
    public boolean mPermissionsGranted = false;
    /**
     * Set once the location-mode prompt has been answered with No.
     */
    public boolean dialogAccepted = false;

    /**
     * Registered with the local broadcast manager in onResume and unregistered in onPause, so
     * these actions reach the activity only while it is resumed.
     */
    public final BroadcastReceiverHelper mIntentReceiver = new BroadcastReceiverHelper() {
        {
            // The instance initializer runs after the helper's own construction, so filter already
            // exists when the actions are added to it.
            filter.setPriority(1);
            filter.addAction("BEARER_WAITING");
            filter.addAction("UPDATE_UI");
            filter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
        }

        // Ignores everything until the service is set. BEARER_WAITING sets call state 2 and shows
        // login. UPDATE_UI is accepted by the filter but changes nothing. A SIP state that is
        // terminal without success shows login. An incoming message whose type is not 6 marks tab
        // 2 as unread.
        @Override
        public void onIntentReceived(Intent intent)
        {
            PTTActivity activity = PTTActivity.this;
            String action = intent.getAction();
            LogFile.logDebug("PttActivity", activity + ".handleBroadcast(): received action " + action);
            if (activity.pttService == null) {
                LogFile.logDebug("PttActivity", activity + ".handleBroadcast(): ptt is null, doing nothing");
            } else if ("BEARER_WAITING".equals(action)) {
                // The call state is set before setMode, so the service state is already updated
                // when the login fragment is created.
                activity.pttService.setCallState(2);
                activity.setMode(2);
            } else if (!"UPDATE_UI".equals(action)) {
                if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action)) {
                    // A missing state extra arrives as 0 and still goes through the two native
                    // state checks. Only the terminal-and-failed combination changes the screen.
                    int state = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
                    if (PttpModuleJNI.PttpSipState_isTerminal(state)
                            && !PttpModuleJNI.PttpSipState_isSuccess(state)) {
                        activity.setMode(2);
                    }
                } else if ("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED".equals(action)) {
                    boolean outgoing = intent.getBooleanExtra("com.dornefen.ptt.intent.extra.EXTRA_MESSAGE_OUTGOING", false);
                    // Worked cases: an incoming message of type 3 marks tab 2; a message of type
                    // 6, or any outgoing message, marks nothing; a broadcast without a type extra
                    // reads -1, which is not 6, so an incoming one marks the tab.
                    if (intent.getIntExtra("com.dornefen.ptt.intent.extra.MESSAGE_TYPE", -1) != 6 && !outgoing) {
                        TabHostFragment tabHost = activity.mMainFragment;
                        if (tabHost == null) {
                            LogFile.logWarn("PttActivity", "PTTActivity.setUnreadIndicatorVisibilityOnTab: mMainFragment is NULL");
                        } else {
                            tabHost.setUnreadIndicatorVisibilityOnTab(2, true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Unlike mIntentReceiver, this one is registered in onCreate and removed in onDestroy, so
     * power-save changes are noticed for the activity's whole life, even while it is paused.
     */
    public final BroadcastReceiverHelper mPowerSaveReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
        }

        @Override
        public void onIntentReceived(Intent intent)
        {
            // Each change of power-save mode re-checks the current mode. A change to off shows
            // nothing, because the dialog appears only while the mode is on.
            PTTActivity.this.setPowerSaveDialog();
        }
    };

    /**
     * Called from onResume when the service is already set, and from the grant listener. It can
     * therefore run twice in one resume, which is why setMode ignores a repeated mode.
     */
    public void onReady()
    {
        LogFile.logDebug("PttActivity", this + "onReady()");
        onServiceReady();
        LogFile.logDebug("PTTBaseActivity", "Service ready");

        LogFile.logDebug("PttActivity", "PTTActivity onReady(): ptt is: " + this.pttService);

        // Keep an open messages conversation as it is
        Fragment frag = mCurrentFragment;
        // Returning here also leaves mShowMessagesPending and mPendingExtras untouched, so a
        // pending MESSAGES intent is handled by a later onReady once the viewer is no longer
        // current.
        if ((frag != null) && (frag instanceof MessagesViewerFragment)) {
            return;
        }

        // If there was a pending intent and we are already logged in send the messages intent
        if (this.pttService.isLoggedIn() && PttpModuleJNI.PttpXdmState_isSuccess(this.pttService.getXdmStatus().getState())) {
            // Does nothing if main mode is already shown, so the pending conversation below is
            // added on top of the existing main screen.
            setMode(3);
            if (mShowMessagesPending && (mPendingExtras != null)) {
                String senderName = mPendingExtras.getString("EXTRA_SENDER_NAME");
                String groupUri = mPendingExtras.getString("EXTRA_GROUP_URI");
                String sender = mPendingExtras.getString("EXTRA_REMOTE_URI");

                // Clear backstack first, if any
                FragmentManager fm = getSupportFragmentManager();
                // Pops only the top back-stack entry, immediately, so the viewer is added on a
                // stack that is one entry shorter, not an empty one.
                fm.popBackStackImmediate();

                // Now add fragment
                MessagesViewerFragment fragment = new MessagesViewerFragment();
                fragment.remoteUri = sender;
                fragment.sender = senderName;
                fragment.groupUri = groupUri;
                // A null or empty group URI opens a one-to-one conversation with the sender; any
                // other value opens the group.
                if ((groupUri != null) && !groupUri.isEmpty()) {
                    fragment.peerType = MessagesViewerFragment.PeerType.GROUP;
                } else {
                    fragment.peerType = MessagesViewerFragment.PeerType.CONTACT;
                }
                addFragment(fragment);
                mPendingExtras = null;
            }
        } else {
            // Mode 4 adds the message list on top of what is shown. On this path mPendingExtras is
            // kept, while the flag is cleared below.
            if (mShowMessagesPending) {
                // login failed but we have "Messages" pending event. Lets show messages fragment
                setMode(4);
            } else {
                // show login pane
                setMode(2);
            }
        }
        // Clearing the flag here means a later onReady will not open the conversation again from
        // the same intent.
        mShowMessagesPending = false;
    }

    /**
     * Does nothing before the drawer is built, and nothing while the drawer is locked by login
     * mode. Otherwise it swaps the drawer icon for an up arrow, keeps the drawer closed and
     * records state 2.
     */
    public final void lockDrawer()
    {
        DrawerHeader drawerManager = mDrawerManager;
        if (drawerManager.drawerHolder != null && !drawerManager.locked) {
            ActionBar actionBar = drawerManager.activity.getSupportActionBar();
            drawerManager.drawerHolder.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            drawerManager.drawerHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerManager.state = 2;
        }
    }

    /**
     * Mirror of lockDrawer with the same two guards. It hides the up arrow, restores the drawer
     * icon, lets the drawer open and records state 3.
     */
    public final void unlockDrawer()
    {
        DrawerHeader drawerManager = mDrawerManager;
        if (drawerManager.drawerHolder != null && !drawerManager.locked) {
            ActionBar actionBar = drawerManager.activity.getSupportActionBar();
            ActionBarDrawerToggle toggle = drawerManager.drawerHolder.getActionBarDrawerToggle();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            toggle.setDrawerIndicatorEnabled(true);
            drawerManager.drawerHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerManager.state = 3;
        }
    }

    // The caller has to clear the backstack manually, if required
    public boolean addFragment(Fragment newFragment)
    {
        // Returns false without touching mCurrentFragment in two cases: the lifecycle is past INITIALIZED,
        // or any exception is thrown (the exception is logged).
        boolean statusOk = true;
        // Only a fragment that was never added can be added
        try {
            if (newFragment.getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
                FragmentManager fm = getSupportFragmentManager();
                // Then add it to the main fragment container
                FragmentTransaction t = fm.beginTransaction();
                // The first pair animates this add; the pop pair runs when Back pops the entry.
                t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                t.add(R.id.fragment_container, newFragment);
                // If the transaction may not join the back stack, addToBackStack throws, the exception is
                // caught below and the method returns false.
                t.addToBackStack(null);
                // commit only schedules the transaction, so mCurrentFragment points at the new
                // fragment before it is attached.
                t.commit();
                // Rebuilds the options menu so that it matches the new fragment.
                invalidateOptionsMenu();
                mCurrentFragment = newFragment;
                return statusOk;
            }
        } catch (Exception e) {
            LogFile.log(Log.ERROR, "PttActivity", "addFragment:e:", e);
        }
        return false;
    }

    public void showExitDialog()
    {
        // Only the positive button has a callback; Cancel just closes the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.messagebox_ask_exit_text);
        builder.positiveText(android.R.string.ok);
        MaterialDialog.Builder cancelBuilder = builder.negativeText(android.R.string.cancel);
        // onPositive is set on the builder returned by negativeText, and show builds the dialog
        // from that builder.
        cancelBuilder.onPositive(new ExitDialogCallback(this));
        cancelBuilder.show();
    }

    public void showLogoutDialog()
    {
        // Same shape as the exit dialog, with LogoutDialogCallback on OK.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.messagebox_ask_logout_text);
        builder.positiveText(android.R.string.ok);
        MaterialDialog.Builder cancelBuilder = builder.negativeText(android.R.string.cancel);
        cancelBuilder.onPositive(new LogoutDialogCallback(this));
        cancelBuilder.show();
    }

    /**
     * isPowerSaveMode needs API 21, so older devices only log. Called at launch from onCreate and
     * again on every power-save broadcast.
     */
    public final void setPowerSaveDialog()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode()) {
                showMessageDialog(R.string.PowerSavingDialogTitle, R.string.PowerSavingDialogMessage, null);
            }
        } else {
            LogFile.logDebug("PttActivity", "PowerMode: SDK is too old");
        }
    }

    /**
     * Removes the fragment without adding a back-stack entry. When the slide flag is set, the
     * removal uses enter and pop_exit and the pop direction has no animation. An
     * IllegalStateException from the transaction is logged, and mCurrentFragment is still
     * recomputed.
     */
    public void finishFragment(BaseFragment frag, boolean isPopSlideTransition)
    {
        LogFile.logDebug("PttActivity", "Finishing: " + frag);
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            if (isPopSlideTransition) {
                t.setCustomAnimations(R.anim.enter, R.anim.pop_exit, 0, 0);
            }
            t.remove(frag);
            t.commit();
        } catch (IllegalStateException e) {
            LogFile.logError("PttActivity", "PTTActivity.finish() remove fragment error");
        }
        // The primary navigation fragment can be null when none was set, so mCurrentFragment may
        // become null here.
        mCurrentFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
        LogFile.logDebug("PttActivity", "PTTActivity.finish() end");
    }

    /**
     * Builds the navigation drawer once. While drawerManager.drawerHolder is set, later calls do
     * nothing, so the items reflect the settings and logout permission at the first call. A null
     * settings object turns presence, invisible and emergency off.
     */
    public final void setupDrawer()
    {
        // Each flag reads the settings again and is false when they are null. Presence also needs
        // the service to report support.
        PTTService service = this.pttService;
        PttpSettings settings = service.getSettings();
        boolean presenceEnabled = settings != null && settings.getBool(72) && service.isPresenceSupported(service);
        PttpSettings invisibleSettings = this.pttService.getSettings();
        boolean invisibleEnabled = invisibleSettings == null ? false : invisibleSettings.getBool(73);
        boolean logoutAllowed = this.pttService.isLogoutAllowed();
        PttpSettings emergencySettings = this.pttService.getSettings();
        boolean emergencyEnabled = emergencySettings == null ? false : emergencySettings.getBool(100);
        DrawerHeader drawerManager = mDrawerManager;
        Toolbar toolbar = this.toolbar;
        if (drawerManager.drawerHolder == null) {
            // Item identifiers are 0 log, 1 status, 2 settings, 3 about, 4 report, 5 logout, 6
            // exit, 7 online, 8 do not disturb, 9 invisible, 10 emergency. Keep them distinct when
            // adding items.
            PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
            settingsItem.withIdentifier(2L);
            settingsItem.withName(R.string.Menu_Settings);
            Drawable settingsIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon2.cmd_settings);
            settingsItem.withIcon(settingsIcon);
            PrimaryDrawerItem aboutItem = new PrimaryDrawerItem();
            aboutItem.withIdentifier(3L);
            aboutItem.withName(R.string.Menu_About);
            Drawable aboutIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_cellphone);
            aboutItem.withIcon(aboutIcon);
            PrimaryDrawerItem reportItem = new PrimaryDrawerItem();
            reportItem.withIdentifier(4L);
            reportItem.withName(R.string.Menu_ReportIssue);
            Drawable reportIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_flag_variant);
            reportItem.withIcon(reportIcon);
            PrimaryDrawerItem logoutItem = new PrimaryDrawerItem();
            logoutItem.withIdentifier(5L);
            logoutItem.withName(R.string.Menu_Logout);
            Drawable logoutIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon2.cmd_logout);
            logoutItem.withIcon(logoutIcon);
            PrimaryDrawerItem exitItem = new PrimaryDrawerItem();
            exitItem.withIdentifier(6L);
            exitItem.withName(R.string.Menu_Exit);
            Drawable exitIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_exit_to_app);
            exitItem.withIcon(exitIcon);
            DrawerBuilder builder = new DrawerBuilder();
            builder.withActivity(drawerManager.activity);
            builder.withToolbar(toolbar);
            builder.withHeader(R.layout.drawer_header);
            // The toggle ties the drawer to the toolbar's drawer icon, which lockDrawer and
            // unlockDrawer switch on and off later.
            builder.withActionBarDrawerToggle(true);
            builder.withActionBarDrawerToggleAnimated(true);
            builder.withOnDrawerItemClickListener(new NavigationItemListener(drawerManager));
            builder.withCloseOnClick(true);
            // -1 selects no item, so opening the drawer does not highlight an entry.
            builder.withSelectedItem(-1L);
            // Exit goes into the sticky footer, and only when logout is allowed. Without it, no
            // footer is built.
            if (logoutAllowed) {
                builder.addStickyDrawerItems(exitItem);
            }
            PrimaryDrawerItem logItem = new PrimaryDrawerItem();
            logItem.withIdentifier(0L);
            logItem.withName(R.string.Menu_Log);
            Drawable logIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon2.cmd_restore);
            logItem.withIcon(logIcon);
            // The status group comes first when presence is on. Emergency is its first sub-item
            // only when enabled, followed by online and do-not-disturb; invisible is added through
            // a second withSubItems call.
            if (presenceEnabled) {
                ArrayList<IDrawerItem> statusItems = new ArrayList<>();
                if (emergencyEnabled) {
                    SecondaryDrawerItem emergencyItem = new SecondaryDrawerItem();
                    emergencyItem.withName(R.string.Presence_Emergency);
                    emergencyItem.withIdentifier(10L);
                    emergencyItem.withIcon(R.drawable.notification_status_emergency_red);
                    statusItems.add(emergencyItem);
                }
                SecondaryDrawerItem onlineItem = new SecondaryDrawerItem();
                onlineItem.withName(R.string.Presence_Online);
                onlineItem.withIdentifier(7L);
                onlineItem.withIcon(R.drawable.drawer_status_online);
                statusItems.add(onlineItem);
                SecondaryDrawerItem doNotDisturbItem = new SecondaryDrawerItem();
                doNotDisturbItem.withName(R.string.Presence_DnD);
                doNotDisturbItem.withIdentifier(8L);
                doNotDisturbItem.withIcon(R.drawable.drawer_status_do_not_disturb);
                statusItems.add(doNotDisturbItem);
                ExpandableDrawerItem statusItem = new ExpandableDrawerItem();
                statusItem.withIdentifier(1L);
                statusItem.withName(R.string.Menu_Status);
                Drawable statusIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_account_check);
                statusItem.withIcon(statusIcon);
                statusItem.withSubItems(statusItems);
                if (invisibleEnabled) {
                    IDrawerItem[] invisibleItems = new IDrawerItem[1];
                    SecondaryDrawerItem invisibleItem = new SecondaryDrawerItem();
                    invisibleItem.withName(R.string.Presence_Invisible);
                    invisibleItem.withIdentifier(9L);
                    invisibleItem.withIcon(R.drawable.drawer_status_invisible);
                    invisibleItems[0] = invisibleItem;
                    statusItem.withSubItems(invisibleItems);
                }
                IDrawerItem[] statusItemArray = {statusItem};
                builder.addDrawerItems(statusItemArray);
            }
            // These four always follow the status group; logout is appended after them only when
            // allowed.
            IDrawerItem[] menuItems = {logItem, settingsItem, aboutItem, reportItem};
            builder.addDrawerItems(menuItems);
            if (logoutAllowed) {
                IDrawerItem[] logoutItems = {logoutItem};
                builder.addDrawerItems(logoutItems);
            }
            builder.withOnDrawerNavigationListener(new DrawerListener(drawerManager));
            builder.withOnDrawerListener(new DrawerOpenCloseListener(drawerManager));
            // Storing the built drawer here is what makes every later setupDrawer call do nothing.
            drawerManager.drawerHolder = builder.build();
            drawerManager.drawerHolder.getRecyclerView().setVerticalScrollBarEnabled(true);
            drawerManager.drawerHolder.getRecyclerView().setScrollbarFadingEnabled(true);
            // The fade delay below is 10000 ms, i.e. 10 s.
            drawerManager.drawerHolder.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setScrollBarDefaultDelayBeforeFade exists only from API 16, hence the version
                // check.
                drawerManager.drawerHolder.getRecyclerView().setScrollBarDefaultDelayBeforeFade(10000);
            }
            View header = drawerManager.drawerHolder.getHeader();
            // headerIcon and the user name are set before refresh runs, so refresh sees the
            // finished header.
            drawerManager.headerIcon = (ImageView) header.findViewById(R.id.status_icon);
            ((TextView) header.findViewById(R.id.user_name)).setText(drawerManager.activity.pttService.getSettingsOrNull().getString(22));
            drawerManager.refresh();
        }
    }

    /**
     * Pops one entry, and popBackStack only schedules the pop, so mCurrentFragment is read before
     * the pop has taken place.
     */
    public void clearBackStack()
    {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
        mCurrentFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Swaps the container contents without a back-stack entry, so Back cannot return to the
     * replaced fragment. It has the same INITIALIZED guard as addFragment and logs any exception.
     * setMode relies on the false result to keep mMode unchanged.
     */
    public boolean replaceFragment(BaseFragment newFragment)
    {
        try {
            // A fragment whose lifecycle is past INITIALIZED is refused, so setMode keeps the old
            // mode when it is handed one.
            if (newFragment.getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED) {
                return false;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.fragment_container, newFragment);
            t.commit();
            invalidateOptionsMenu();
            mCurrentFragment = newFragment;
            return true;
        } catch (Exception e) {
            LogFile.log(Log.ERROR, "PttActivity", "replaceFragment:e:", e);
            return false;
        }
    }

    /**
     * Switches the visible screen. mMode changes only when the fragment switch for the new mode
     * succeeds. Asking for the mode already set, asking for mode 1, or a failed fragment call all
     * leave mMode as it was. Repeated calls with the same mode therefore do nothing, which matters
     * because onReady can run several times per resume.
     */
    public void setMode(int mode)
    {
        // oldMode is captured before any change, and the final block compares it with the updated
        // mMode.
        int oldMode = mMode;
        LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Switch mode from " + ActivityMode.nameOf(oldMode) + " to " + ActivityMode.nameOf(mode));
        ActionBar actionBar = getSupportActionBar();
        boolean change;
        // Modes
        if ((mode == 2) && (oldMode != 2)) {
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting LoginFragment");
            change = replaceFragment(new LoginFragment());
            if (actionBar != null) {
                actionBar.hide();
            }
            DrawerHeader drawerManager = mDrawerManager;
            // State 1 is set even before the drawer exists, so saving state while on login stores
            // 0, which onRestoreInstanceState ignores.
            drawerManager.state = 1;
            // Lock the drawer while logged out
            Drawer drawer = drawerManager.drawerHolder;
            if (drawer != null) {
                // With locked set, lockDrawer and unlockDrawer do nothing until a non-login mode
                // clears the flag below.
                drawerManager.locked = true;
                drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } else {
            if (mode != 2) {
                // Unlock drawer when not on login
                DrawerHeader drawerManager = mDrawerManager;
                Drawer drawer = drawerManager.drawerHolder;
                if (drawer != null) {
                    drawerManager.locked = false;
                    drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                if (actionBar != null) {
                    actionBar.show();
                }
            }
            // change starts false here; only the mode 3 and mode 4 branches can make it true.
            change = false;
        }

        if ((mode == 3) && (oldMode != 3)) {
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting MainFragment");
            if (mMainFragment == null) {
                mMainFragment = new MainFragment();
            }

            // Pop all fragments before showing the main fragment
            try {
                FragmentManager fm = getSupportFragmentManager();
                // The count is read once and each popBackStackImmediate removes one entry, so the
                // loop empties the stack. Exceptions are swallowed so the replace below still
                // runs.
                int size = fm.getBackStackEntryCount();
                for (int index = 0; index < size; index++) {
                    fm.popBackStackImmediate();
                }
            } catch (Exception ignored) {
            }

            change = replaceFragment(mMainFragment);
            // setupDrawer needs pttService, because it reads settings at once. unlockDrawer works
            // here only because the locked flag was cleared in the branch above.
            setupDrawer();
            unlockDrawer();
        }
        if ((mode == 4) && (oldMode != 4)) {
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting MessagesFragment");
            // Example: from mode 2, setMode(4) unlocks the drawer, shows the action bar, adds the
            // list and, on success, sets mMode to 4. From mode 3 the list goes on top of the main
            // screen.
            change = addFragment(new MessagesFragment());
        }
        if (change) {
            mMode = mode;
        }

        PTTService ptt = this.pttService;
        if (ptt != null) {
            int currentMode = mMode;
            // This compares oldMode with the updated mMode, so setInBackground(false) is sent
            // only on the first successful switch from the initial mode into login or main.
            if ((currentMode == 2 || currentMode == 3) && oldMode == 1) {
                ptt.setInBackground(false);
            }
        }
    }

    public boolean showFragment(Fragment newFragment)
    {
        // Same rules as addFragment: a back-stack entry is added and the caller has to clear the
        // stack.
        return addFragment(newFragment);
    }

    /**
     * A callback call started: the call tab is shown.
     */
    public void onCallStarted()
    {
        showCallScreen();
    }

    /**
     * Selects tab 1 of the main fragment. Before main mode has ever been entered it only logs a
     * warning.
     */
    public void showCallScreen()
    {
        MainFragment mainFragment = mMainFragment;
        if (mainFragment == null) {
            LogFile.logWarn("PttActivity", "PTTActivity.showCallScreen: mMainFragment is NULL");
            return;
        }
        mainFragment.selectTab(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super runs first, and for request codes 6, 7 and 8 nothing else follows.
        super.onActivityResult(requestCode, resultCode, data);
        LogFile.logDebug("PttActivity", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
        if (requestCode == 6 || requestCode == 7 || requestCode == 8) {
            // Attachment results are passed on as an event
            EventBus.getDefault().postSticky(new ActivityResultEvent(requestCode, resultCode, data));
            return;
        }
        switch (requestCode) {
            case 6732:
                // The first two codes are forwarded unchanged. 6734, 6735 and 6736 are forwarded
                // as 6937, 6938 and 6939.
                permissionsHelper.onRequestPermissionsResult(6732);
                break;
            case 6733:
                permissionsHelper.onRequestPermissionsResult(6733);
                break;
            case 6734:
                permissionsHelper.onRequestPermissionsResult(6937);
                break;
            case 6735:
                permissionsHelper.onRequestPermissionsResult(6938);
                break;
            case 6736:
                permissionsHelper.onRequestPermissionsResult(6939);
                break;
            case 65534:
                // This is the request code used by the resolution handler below. Re-arming it for
                // every result lets a later ResolutionEvent prompt again, whether or not the user
                // fixed the settings.
                mNeedsLocationCheck = true;
                if (resultCode == Activity.RESULT_OK) {
                    LogFile.logInfo("PttActivity", "Location settings resolved successfully");
                    // Only a successful resolution sets the shared location-settings state to 3.
                    ScreenSizeHelper.locationSettingsState = 3;
                } else {
                    LogFile.logWarn("PttActivity", "Failed to resolve location settings: resultCode=" + resultCode);
                }
                break;
            case 65535:
                if (resultCode == Activity.RESULT_OK) {
                    LogFile.logInfo("PttActivity", "Google API connection error resolved successfully");
                } else {
                    LogFile.logWarn("PttActivity", "Failed resolve Google API connection error: resultCode=" + resultCode);
                }
                break;
            default:
                // Any other code goes to the tracked fragment, or to the superclass when no
                // fragment is tracked.
                Fragment frag = getCurrentFragment();
                LogFile.logDebug("PttActivity", "onActivityResult, current fragment: " + frag);
                if (frag != null) {
                    frag.onActivityResult(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leave the app from the login screen when nothing is on the back stack
        if ((mMode == 2) && (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
            finish();
        }
        // Close Drawer, if any
        else if (mDrawerManager.isOpen()) {
            mDrawerManager.drawerHolder.closeDrawer();
        }
        // If there is a fragment then pop back stack
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The dispatcher is called rather than super.onBackPressed so that registered
            // callbacks, such as the fragment manager's, pop the entry.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBluetoothAudioStateChanged(HeadsetAudioManager.ConnectionState audioState)
    {
        // Runs on the posting thread. The state is kept in static BaseFragment fields, and only
        // while the current fragment is a BaseFragment. Events that arrive with any other fragment
        // current are dropped and not replayed.
        Fragment frag = getCurrentFragment();
        if (frag instanceof BaseFragment) {
            BaseFragment pttFragment = (BaseFragment) frag;
            BaseFragment.pttState = audioState;
            AppCompatActivity activity = pttFragment.getPttActivity();
            if (activity != null) {
                // Rebuilding the menu lets its items show the new Bluetooth audio state.
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBluetoothStatusChanged(ConnectionState status)
    {
        // Same rule as the audio state: the status is stored only while a BaseFragment is current.
        Fragment frag = getCurrentFragment();
        if (frag instanceof BaseFragment) {
            BaseFragment pttFragment = (BaseFragment) frag;
            BaseFragment.connectionState = status;
            AppCompatActivity activity = pttFragment.getPttActivity();
            if (activity != null) {
                // Rebuilds the menu so that it shows the new connection status.
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LogFile.logDebug("PttActivity", "onConfigurationChanged: newConfig=" + newConfig);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Build the permissions helper through its providers
        ActivityModule module = new ActivityModule(this);
        // Checks that the module is not null before the providers use it.
        Preconditions.checkBuilderRequirement(module, ActivityModule.class);
        Provider<?> activityProvider = new ActivityFactory(module);
        // DoubleCheck caches the first result, so the activity provider returns one instance each
        // time it is asked.
        Provider cachedActivityProvider = DoubleCheck.provider(activityProvider);
        Provider<?> helperProvider = new PermissionsHelperFactory(module, cachedActivityProvider);
        // The helper must exist before super.onCreate, because onRequestPermissionsResult and
        // onActivityResult can reach it at any later point.
        permissionsHelper = (PermissionsHelper) DoubleCheck.provider(helperProvider).get();

        FragmentManager fm = getSupportFragmentManager();
        BackStackListener backListener = new BackStackListener(this);
        // Registered before super.onCreate, so back-stack changes from fragments restored by
        // super.onCreate are already reported.
        fm.addOnBackStackChangedListener(backListener);

        if (ScreenSizeHelper.isDiagnosticsEnabled()) {
            // With diagnostics on, log output goes to the diagnostics logger for the life of the
            // process.
            LogFile.sink = DiagnosticsLogger.instance;
        }

        LogFile.logDebug("PttActivity", this + ".onCreate()");
        super.onCreate(savedInstanceState);
        // If the base class finished the activity, the rest is skipped, so mActive stays false and
        // onDestroy leaves it as is.
        if (isFinishing()) {
            return;
        }
        BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
        // The registered flag keeps the receiver from being registered twice; onDestroy uses the
        // same flag to unregister.
        if (!powerSaveReceiver.registered) {
            registerReceiver(powerSaveReceiver.receiver, powerSaveReceiver.filter);
            powerSaveReceiver.registered = true;
            powerSaveReceiver.owner = "PttActivity";
        }

        // ➡ Shortcut
        mPreferences = PttPreferences.getInstance(this);
        // The preference defaults to true and is set to false after the first pass, whether or not
        // the broadcast was sent, so the shortcut step runs once per preference store.
        if (mPreferences.prefs.getBoolean("install_shortcut", true)) {
            String packageName = getPackageManager().getInstallerPackageName(getPackageName());
            LogFile.logDebug("PttActivity", "getInstallerPackageName = " + packageName);
            // A null or empty installer name leads to the shortcut broadcast.
            if (TextUtils.isEmpty(packageName)) {
                // Only add shortcut if the application is not installed from Store.
                LogFile.logDebug("PttActivity", "Adding shortcut on Home screen");
                Intent shortcutIntent = new Intent(getApplicationContext(), PTTActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);

                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon));
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(intent);
            }
            mPreferences.editor.putBoolean("install_shortcut", false);
            mPreferences.save();
        }
        setContentView(R.layout.ptt_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // onNewIntent runs after setContentView, so a MESSAGES launch intent is stored for
            // onReady.
            onNewIntent(intent);
        }

        // Shows the power-saving notice at launch if the mode is already on, since the receiver
        // reports only later changes.
        setPowerSaveDialog();

        // Fix the orientation on screens that are not large
        boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_LARGE);
        // On screens that are not large, the orientation is fixed to the device's natural one. The
        // metrics are swapped when the display is rotated by 90 or 270 degrees. Example: a
        // 1920x1080 reading at ROTATION_90 becomes width 1080 and height 1920, which locks portrait.
        if (!isLargeScreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Map the metrics to the natural orientation of the device
            int screenWidth;
            int screenHeight;
            int rotation = getWindowManager().getDefaultDisplay().getOrientation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;
            } else {
                screenHeight = metrics.widthPixels;
                screenWidth = metrics.heightPixels;
            }
            LogFile.logDebug("PttActivity", String.format("PTTActivity: Small screen detected. Size: %dx%d , density:%f", metrics.widthPixels, metrics.heightPixels, metrics.density));
            // A square natural size, with width equal to height, falls into the landscape branch.
            if (screenWidth < screenHeight) {
                LogFile.logDebug("PttActivity", "PTTActivity: Activity portrait mode");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                LogFile.logDebug("PttActivity", "PTTActivity: Activity landscape mode");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Stored in the toolbar field because setupDrawer reads this.toolbar when it builds the
        // drawer.
        Toolbar toolbar = this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setMode, onBackPressed and onSaveInstanceState all use mDrawerManager without a null
        // check, so they expect onCreate to have reached this point.
        mDrawerManager = new DrawerHeader(this);
        mActive = true;

        // On grant, logging is started first. Then onReady runs at once if the service is bound;
        // otherwise the service is started.
        permissionsHelper.listener = new PermissionsHelper.Listener() {
            @Override
            public void onPermissionsGranted()
            {
                LogFile.logInfo("PttActivity", "permissions granted");
                mPermissionsGranted = true;
                LogFile.init(getApplicationContext());
                if (pttService != null) {
                    onReady();
                } else {
                    startPttService();
                }
            }
        };

        // Both one-time prompts are re-armed for each new activity instance.
        mNeedsGoogleApiCheck = true;
        mNeedsLocationCheck = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Removes items left from an earlier build before the superclass fills the menu.
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        // super runs first. The receiver is then unregistered when the flag says it is registered,
        // before the mActive check.
        super.onDestroy();
        LogFile.logDebug("PttActivity", this + ".onDestroy()");
        BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
        if (powerSaveReceiver.registered) {
            unregisterReceiver(powerSaveReceiver.receiver);
            powerSaveReceiver.registered = false;
        }
        if (!mActive) // If activity was never created, but this gets called, an exception gets generated
        {
            return;
        }
        mActive = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoogleLocationAggregator.SettingsResultEvent event)
    {
        // An unresolved result is ignored. A resolved one reaches the main fragment only when it
        // exists and is attached.
        if (event.resolved) {
            if ((mMainFragment != null) && mMainFragment.isAdded()) {
                mMainFragment.onLocationResolved();
            }
        }
    }

    /**
     * Called by the system and by onCreate with the launch intent. A missing action only logs.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LogFile.logDebug("PttActivity", "PTTActivity.onNewIntent()");
        Bundle extras;
        LogFile.logDebug("PttActivity", "Action:  " + intent.getAction());
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "CALLBACK":
                    // Closes the notification shade before the call is placed.
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // Close notification bar (if opened)
                    extras = intent.getExtras();
                    if (extras != null) {
                        String remoteUri = extras.getString("EXTRA_REMOTE_URI");
                        String displayName = extras.getString("EXTRA_SENDER_NAME");
                        PttpUser destUser = new PttpUser(remoteUri, displayName);
                        // The call is placed at once through pttService, unlike MESSAGES, which is
                        // deferred until onReady.
                        pttService.call(destUser);
                    }
                    break;
                case "MESSAGES":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // Close notification bar (if opened)
                    // The extras wait in mPendingExtras until onReady runs with the service ready.
                    mPendingExtras = intent.getExtras();
                    LogFile.logDebug("PttActivity", "Showing Messages Fragment");
                    mShowMessagesPending = true;
                    break;
                case "BACKSTACK":
                    // BACKSTACK and unknown actions only re-deliver the intent and change nothing.
                    break;
                default:
                    break;
            }
        } else {
            LogFile.logDebug("PttActivity", "No Fragment");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogFile.logDebug("PttActivity", this + ".onPause()");
        // Only a finishing activity logs out and stops the service. Any exception is logged so
        // that the receiver below is still unregistered.
        if (isFinishing()) {
            try {
                LogFile.logDebug("PttActivity", "Activity is finishing");
                PTTService ptt = this.pttService;
                if ((ptt != null) && ptt.isLoggedIn()) {
                    this.pttService.logout();
                }
                stopService(new Intent(this, PTTService.class));
            } catch (Exception e) {
                LogFile.logWarn("PttActivity", "onFinish error: " + e);
            }
        }

        // Unregister Broadcast Receiver
        BroadcastReceiverHelper intentReceiver = mIntentReceiver;
        // Paired with the registration in onResume, so no local broadcast reaches the activity
        // while it is paused.
        if (intentReceiver.registered) {
            BroadcastReceiver receiver = intentReceiver.receiver;
            localBroadcastManager.unregisterReceiver(receiver);
            intentReceiver.registered = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPttSosButtonEvent(PttSosButtonReceiver.SosButtonEvent event)
    {
        // A refresh is done only while the drawer is open.
        if (mDrawerManager.isOpen()) {
            mDrawerManager.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is forwarded unchanged; the permissions and results are not passed on.
        permissionsHelper.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The service is taken from the application object before setupDrawer, which needs it to
        // read settings.
        pttService = DornefenPushToTalk.instance.getPttService();

        if (savedInstanceState != null) {
            // Restore value of members from saved state
            setTitle(savedInstanceState.getString("Title"));
            int drawerState = savedInstanceState.getInt("DrawerState");

            // Saved value 1 (state 2) restores a locked drawer and 2 (state 3) an unlocked one.
            // Saved 0 (login) matches no case and leaves the drawer unbuilt.
            switch (drawerState) {
                case 1:
                    setupDrawer();
                    lockDrawer();
                    break;
                case 2:
                    setupDrawer();
                    unlockDrawer();
            }

            // Restore the current fragment from the saved state
            FragmentManager fm = getSupportFragmentManager();
            mCurrentFragment = fm.getFragment(savedInstanceState, "currentFragment");
        }
        // super runs last, after the title, drawer and current fragment are restored.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogFile.logDebug("PttActivity", this + ".onResume()");
        // Register Broadcast Receiver
        BroadcastReceiverHelper intentReceiver = mIntentReceiver;
        // The registered flag stops a second registration when onResume runs again without an
        // onPause in between.
        if (!intentReceiver.registered) {
            BroadcastReceiver receiver = intentReceiver.receiver;
            IntentFilter filter = intentReceiver.filter;
            localBroadcastManager.registerReceiver(receiver, filter);
            intentReceiver.registered = true;
            intentReceiver.owner = "PttActivity";
        }
        // Binding may deliver the service later. If it is already set, onReady runs at once.
        bindPttService();
        // Just in case we missed the callback
        if (pttService != null) {
            onReady();
        }

        PermissionsHelper helper = permissionsHelper;
        // dialogPending is set once and never cleared here, so the policy and permission step runs
        // at most once per helper instance.
        if (!helper.dialogPending) {
            helper.dialogPending = true;

            PermissionCheck permissionCheck = new PermissionCheck(helper);
            PttPreferences preferences = mPreferences;
            // Any stored value of 1 or more counts as agreement. A missing value reads 0, which
            // shows the policy dialog.
            final boolean hasAgreeToPolicy = preferences.prefs.getInt("PrivacyPolicy", 0) >= 1;

            // The string comparison is always false, so only the stored agreement decides between
            // showing the dialog and checking permissions.
            if (!hasAgreeToPolicy && !"goptt".equals("di")) {
                if (!helper.dialogShowing) {
                    helper.dialogShowing = true;
                    AppCompatActivity activity = helper.getActivity();
                    PolicyDialogCallback policyCheck = new PolicyDialogCallback(helper, permissionCheck);

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.icon(app.attachment.ResourceHelper.getDrawable(R.drawable.icon));
                    builder.title(R.string.privacy_policy_title);
                    builder.content(R.string.privacy_policy_content);

                    // The dialog cannot be dismissed by Back or an outside tap, and autoDismiss is
                    // off, so only PolicyDialogCallback can close it.
                    builder.cancelable(false);
                    builder.canceledOnTouchOutside(false);
                    builder.positiveText(R.string.agree);
                    builder.autoDismiss(false);
                    builder.onPositive(policyCheck);
                    MaterialDialog dialog = builder.build();

                    dialog.show();
                    MDButton button = dialog.getActionButton(DialogAction.POSITIVE);
                    int color = activity.getResources().getColor(R.color.action_button);
                    // The positive button is colored after show, when the shown dialog's button
                    // exists.
                    button.setBackgroundColor(color);
                    dialog.setOnShowListener(new DialogButtonListener(dialog, button));
                }
            } else {
                // The policy was already accepted
                permissionCheck.check();
            }
        }

        // This repeats the grant callback on every resume once permissions were granted. With the
        // service bound, that runs onReady a second time in this resume.
        if (mPermissionsGranted) {
            PermissionsHelper.Listener listener = permissionsHelper.listener;
            if (listener != null) {
                listener.onPermissionsGranted();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("Title", getTitle().toString());

        // State 1, 2 or 3 is stored as 0, 1 or 2. onRestoreInstanceState reads it back in that
        // shifted form.
        int menuState = mDrawerManager.state - 1;
        savedInstanceState.putInt("DrawerState", menuState);

        try {
            if (mCurrentFragment != null) {
                // putFragment throws when the fragment is not attached to this manager. That case
                // is swallowed, so the saved state then has no current fragment.
                getSupportFragmentManager().putFragment(savedInstanceState, "currentFragment", mCurrentFragment);
            }
        } catch (Exception ignored) {
            // The current fragment is not saved
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        LogFile.logDebug("PttActivity", this + ".onStart()");
        // Registration lasts from onStart to onStop, so the subscribers here get events only while
        // the activity is started. Sticky events already posted are delivered on registering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogFile.logDebug("PttActivity", "PTTActivity onStop()");
        // Paired with onStart. A second register without this unregister would make EventBus
        // throw.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoogleLocationAggregator.ResolutionEvent event)
    {
        // The flag is cleared before the attempt, so a null pending intent or a failed send does
        // not re-arm it. Only a 65534 result or a new onCreate does.
        if (mNeedsLocationCheck) {
            mNeedsLocationCheck = false;
            ResolvableApiException resolution = event.resolution;
            try {
                PendingIntent pendingIntent = resolution.getResolution();
                if (pendingIntent != null) {
                    // Request code 65534 routes the outcome to the location-settings case in
                    // onActivityResult.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 65534, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                LogFile.log(Log.WARN, "PttActivity", "Could not start resolution for location settings", e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationAggregator.LocationModeEvent event)
    {
        // Cleared before the dialog is built, so repeated events before the user answers do not
        // stack dialogs.
        if (mNeedsGoogleApiCheck) {
            mNeedsGoogleApiCheck = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.location_ask_title);
            builder.setMessage(R.string.location_ask_message);
            String yes = getString(android.R.string.yes);
            LocationAskPositiveListener positiveListener = new LocationAskPositiveListener(this);
            builder.setPositiveButton(yes, positiveListener);
            String no = getString(android.R.string.no);
            ActivityDismissListener negativeListener = new ActivityDismissListener(this);
            builder.setNegativeButton(no, negativeListener);
            builder.create().show();
        }
    }

    /**
     * Carries the results of request codes 6, 7 and 8 from onActivityResult to EventBus
     * subscribers. data is whatever the finished activity returned and can be null.
     */
    public static class ActivityResultEvent {
        public int requestCode;
        public int resultCode;
        public Intent data;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public String toString() {
            return "ActivityResultEvent { requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data + " }";
        }
    }

    public void handleBackStackChanged() {
        // Keeps the action bar title in step with the fragment that a back-stack change left on
        // top.
        syncActionBarTitle();
    }

    public void setStatus(int status) {
        // Passes the status straight on to setPresenceStatus.
        setPresenceStatus(status);
    }

    public void refreshView() {
        // Shows the call tab. It does nothing but log while the main fragment does not exist.
        showCallScreen();
    }
}
