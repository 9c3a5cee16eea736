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

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.ActivityDismissListener;
import app.audio.BackStackListener;
import app.audio.ClickListener;
import app.ptt.core.DialogButtonListener;
import app.audio.DrawerListener;
import app.ptt.core.DrawerManager;
import app.audio.ExitDialogCallback;
import app.audio.GoogleLocationAggregator;
import app.audio.LocationAggregator;
import app.ptt.core.LocationAskPositiveListener;
import app.audio.LogoutDialogCallback;
import app.audio.NavigationItemListener;
import app.audio.PttPreferences;
import app.ptt.core.bluetooth.BluetoothStatus;
import app.ptt.core.bluetooth.audio.BluetoothAudioState;
import app.ui.LoginFragment;
import app.ui.MainFragment;
import app.ui.MessagesFragment;
import app.ui.MessagesViewerFragment;
import app.ui.PttFragment;
import app.ui.TabHostFragment;
import app.ptt.di.module.ActivityFactory;
import app.ptt.di.module.ActivityModule;
import app.ptt.di.module.PermissionsHelperFactory;
import app.ptt.location.ScreenSizeHelper;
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

import e.b.c.k_2;
import e.l.c.c0;
import e.l.c.m_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/** The main GUI class for the PTT app. */
public class PTTActivity
        extends PTTBaseActivity
{
    /**
     * Built once, when the class is loaded, from two string resources joined by a space. A later
     * change of locale does not update it.
     */
    public static final String DATE_TIME_FORMAT = DornefenPushToTalk.getStringResource(R.string.fmt_month_day_year) + " " + DornefenPushToTalk.getStringResource(R.string.fmt_hour_24_minute_second);

    public boolean mActive;
    public PttPreferences mPreferences;
    public DrawerManager mDrawerManager;

    // Modes: 1 = initial, 2 = login, 3 = main, 4 = messages
    public int mMode = 1;
    public boolean mShowMessagesPending = false;
    public Bundle mPendingExtras = null;
    public boolean mNeedsLocationCheck = true;
    public boolean mNeedsGoogleApiCheck = true;
    public MainFragment mMainFragment = null;
    public m_2 mCurrentFragment = null;

    public boolean mPermissionsGranted = false;

    /**
     * Handles service broadcasts. It is registered in onResume and removed in onPause, so nothing
     * is handled while paused. Every action is ignored until pttService is bound.
     */
    public final BroadcastReceiverHelper mIntentReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("BEARER_WAITING");
            filter.addAction("UPDATE_UI");
            filter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED");
        }

        @Override
        public void onBroadcast(Intent intent)
        {
            PTTActivity activity = PTTActivity.this;
            String action = intent.getAction();
            LogFile.logDebug("PttActivity", activity + ".handleBroadcast(): received action " + action);
            if (activity.pttService == null) {
                LogFile.logDebug("PttActivity", activity + ".handleBroadcast(): ptt is null, doing nothing");
            } else if ("BEARER_WAITING".equals(action)) {
                activity.pttService.onBearerWaiting();
                activity.setMode(2);
            } else if (!"UPDATE_UI".equals(action)) {
                if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action)) {
                    int state = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
                    // Only a terminal state that is not a success returns to login. Successful or
                    // intermediate states leave the current screen alone.
                    if (PttpModuleJNI.PttpSipState_isTerminal(state)
                            && !PttpModuleJNI.PttpSipState_isSuccess(state)) {
                        activity.setMode(2);
                    }
                } else if ("com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED".equals(action)) {
                    boolean outgoing = intent.getBooleanExtra("com.dornefen.ptt.intent.extra.EXTRA_MESSAGE_OUTGOING", false);
                    // Only incoming messages whose type is not 6 mark tab 2 as unread. A missing
                    // type reads as -1 and so still counts.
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
     * Registered in onCreate and removed in onDestroy, so this receiver follows the whole activity
     * lifetime rather than the resume window.
     */
    public final BroadcastReceiverHelper mPowerSaveReceiver = new BroadcastReceiverHelper() {
        {
            filter.setPriority(1);
            filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
        }

        @Override
        public void onBroadcast(Intent intent)
        {
            // The broadcast fires both on entering and on leaving power saving. setPowerSaveDialog
            // shows the dialog only while the mode is on.
            PTTActivity.this.setPowerSaveDialog();
        }
    };

    @Override
    public void onReady2()
    {
        LogFile.logDebug("PttActivity", this + "onReady()");
        onServiceReady();
        LogFile.logDebug("PTTBaseActivity", "Service ready");

        LogFile.logDebug("PttActivity", "PTTActivity onReady(): ptt is: " + this.pttService);

        // Keep an open messages conversation as it is
        m_2 frag = mCurrentFragment;
        // Returning here leaves mShowMessagesPending as it is, so a pending request is handled by
        // a later call once the viewer is no longer current.
        if ((frag != null) && (frag instanceof MessagesViewerFragment)) {
            return;
        }

        // If there was a pending intent and we are already logged in send the messages intent
        if (this.pttService.isLoggedIn() && PttpModuleJNI.PttpXdmState_isSuccess(this.pttService.getXdmStatus().getState())) {
            setMode(3);
            if (mShowMessagesPending && (mPendingExtras != null)) {
                String senderName = mPendingExtras.getString("EXTRA_SENDER_NAME");
                String groupUri = mPendingExtras.getString("EXTRA_GROUP_URI");
                String sender = mPendingExtras.getString("EXTRA_REMOTE_URI");

                // Clear backstack first, if any
                c0 fm = o();
                fm.Y();

                // Now add fragment
                MessagesViewerFragment fragment = new MessagesViewerFragment();
                fragment.remoteUri = sender;
                fragment.sender = senderName;
                fragment.groupUri = groupUri;
                // A non-empty group URI opens a group conversation. A null or empty one opens a
                // one-to-one conversation with the sender.
                if ((groupUri != null) && !groupUri.isEmpty()) {
                    fragment.peerType = MessagesViewerFragment.PeerType.GROUP;
                } else {
                    fragment.peerType = MessagesViewerFragment.PeerType.CONTACT;
                }
                addFragment(fragment);
                // The extras are dropped only after the viewer is added. On the not-logged-in path
                // they are kept, but with the flag cleared they are not used until another
                // MESSAGES intent sets it again.
                mPendingExtras = null;
            }
        } else {
            if (mShowMessagesPending) {
                // login failed but we have "Messages" pending event. Lets show messages fragment
                setMode(4);
            } else {
                // show login pane
                setMode(2);
            }
        }
        mShowMessagesPending = false;
    }

    /**
     * Does nothing while the drawer is not built or while the login mode holds the lock. Otherwise
     * it records drawer state 2, which onSaveInstanceState stores.
     */
    public final void lockDrawer()
    {
        DrawerManager drawerManager = mDrawerManager;
        if (drawerManager.drawer != null && !drawerManager.locked) {
            e.b.c.a actionBar = drawerManager.activity.t();
            drawerManager.drawer.a.p.f(false);
            if (actionBar != null) {
                actionBar.n(true);
            }
            drawerManager.drawer.a.h.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerManager.state = 2;
        }
    }

    /**
     * Same guards as lockDrawer. This one records drawer state 3.
     */
    public final void unlockDrawer()
    {
        DrawerManager drawerManager = mDrawerManager;
        if (drawerManager.drawer != null && !drawerManager.locked) {
            e.b.c.a actionBar = drawerManager.activity.t();
            e.b.c.c toggle = drawerManager.drawer.a.p;
            if (actionBar != null) {
                actionBar.n(false);
            }
            toggle.f(true);
            drawerManager.drawer.a.h.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerManager.state = 3;
        }
    }

    // The caller has to clear the backstack manually, if required
    public boolean addFragment(m_2 newFragment)
    {
        // Returns false without touching mCurrentFragment in two cases: U.b_4 is past INITIALIZED,
        // or any exception is thrown (the exception is logged).
        boolean statusOk = true;
        // Only a fragment that was never added can be added
        try {
            if (newFragment.U.b_4 == e.o.d_2.b_2.INITIALIZED) {
                c0 fm = o();
                // Then add it to the main fragment container
                e.l.c.a t = new e.l.c.a(fm);
                t.b_4 = R.anim.enter;
                t.c = R.anim.exit;
                t.d = R.anim.pop_enter;
                t.e_4 = R.anim.pop_exit;
                t.d(R.id.fragment_container, newFragment, null, 1);
                // With h false the exception is caught below and the method returns false.
                if (!t.h) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                t.g = true;
                t.i = null;
                t.g();
                invalidateOptionsMenu();
                // mCurrentFragment tracks the last fragment added or replaced here. finishFragment
                // and clearBackStack re-read it.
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
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.b(R.string.messagebox_ask_exit_text);
        builder.g(android.R.string.ok);
        MaterialDialog.Builder cancelBuilder = builder.f(android.R.string.cancel);
        cancelBuilder.v = new ExitDialogCallback(this);
        cancelBuilder.h();
    }

    public void showLogoutDialog()
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.b(R.string.messagebox_ask_logout_text);
        builder.g(android.R.string.ok);
        MaterialDialog.Builder cancelBuilder = builder.f(android.R.string.cancel);
        cancelBuilder.v = new LogoutDialogCallback(this);
        cancelBuilder.h();
    }

    /**
     * isPowerSaveMode needs API 21, so older systems only log.
     */
    public final void setPowerSaveDialog()
    {
        if (Build.VERSION.SDK_INT >= 21) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode()) {
                showMessageDialog(R.string.PowerSavingDialogTitle, R.string.PowerSavingDialogMessage, null);
            }
        } else {
            LogFile.logDebug("PttActivity", "PowerMode: SDK is too old");
        }
    }

    /**
     * With isPopSlideTransition, the enter and pop_exit animations are used and the other two are
     * cleared. Only IllegalStateException is caught. mCurrentFragment is re-read afterwards
     * whether or not the removal worked.
     */
    public void finishFragment(PttFragment frag, boolean isPopSlideTransition)
    {
        LogFile.logDebug("PttActivity", "Finishing: " + frag);
        try {
            c0 fm = o();
            e.l.c.a t = new e.l.c.a(fm);
            if (isPopSlideTransition) {
                t.b_4 = R.anim.enter;
                t.c = R.anim.pop_exit;
                t.d = 0;
                t.e_4 = 0;
            }
            t.n(frag);
            t.g();
        } catch (IllegalStateException e) {
            LogFile.logError("PttActivity", "PTTActivity.finish() remove fragment error");
        }
        mCurrentFragment = o().u;
        LogFile.logDebug("PttActivity", "PTTActivity.finish() end");
    }

    /**
     * Builds the navigation drawer once. While drawerManager.drawer is set, later calls do
     * nothing, so the items reflect the settings and logout permission at the first call. A null
     * settings object turns presence, invisible and emergency off.
     */
    public final void setupDrawer()
    {
        PTTService service = this.pttService;
        PttpSettings settings = service.getSettings();
        boolean presenceEnabled = settings != null && settings.getBool(72) && service.isPresenceSupported(service);
        PttpSettings invisibleSettings = this.pttService.getSettings();
        boolean invisibleEnabled = invisibleSettings == null ? false : invisibleSettings.getBool(73);
        boolean logoutAllowed = this.pttService.isLogoutAllowed();
        PttpSettings emergencySettings = this.pttService.getSettings();
        boolean emergencyEnabled = emergencySettings == null ? false : emergencySettings.getBool(100);
        DrawerManager drawerManager = mDrawerManager;
        Toolbar toolbar = this.toolbar;
        if (drawerManager.drawer == null) {
            // Item ids in a_4 are 0 log, 1 status, 2 settings, 3 about, 4 report, 5 logout, 6
            // exit, 7 online, 8 do not disturb, 9 invisible, 10 emergency. Keep them distinct when
            // adding items.
            b.i.c.l.h_2 settingsItem = new b.i.c.l.h_2();
            settingsItem.a_4 = 2L;
            settingsItem.x(R.string.Menu_Settings);
            Drawable settingsIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_settings);
            settingsItem.e_4 = new b.i.c.j.d_2(settingsIcon);
            b.i.c.l.h_2 aboutItem = new b.i.c.l.h_2();
            aboutItem.a_4 = 3L;
            aboutItem.x(R.string.Menu_About);
            Drawable aboutIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_cellphone);
            aboutItem.e_4 = new b.i.c.j.d_2(aboutIcon);
            b.i.c.l.h_2 reportItem = new b.i.c.l.h_2();
            reportItem.a_4 = 4L;
            reportItem.x(R.string.Menu_ReportIssue);
            Drawable reportIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_flag_variant);
            reportItem.e_4 = new b.i.c.j.d_2(reportIcon);
            b.i.c.l.h_2 logoutItem = new b.i.c.l.h_2();
            logoutItem.a_4 = 5L;
            logoutItem.x(R.string.Menu_Logout);
            Drawable logoutIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_logout);
            logoutItem.e_4 = new b.i.c.j.d_2(logoutIcon);
            b.i.c.l.h_2 exitItem = new b.i.c.l.h_2();
            exitItem.a_4 = 6L;
            exitItem.x(R.string.Menu_Exit);
            Drawable exitIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_exit_to_app);
            exitItem.e_4 = new b.i.c.j.d_2(exitIcon);
            b.i.c.h_2 builder = new b.i.c.h_2();
            k_2 activity = drawerManager.activity;
            builder.d = (ViewGroup) activity.findViewById(android.R.id.content);
            builder.b = activity;
            builder.c = new LinearLayoutManager(1, false);
            builder.g = toolbar;
            Activity headerActivity = builder.b;
            if (headerActivity == null) {
                throw new RuntimeException("please pass an activity first to use this call");
            }
            LayoutInflater layoutInflater = headerActivity.getLayoutInflater();
            TypedArray array = null;
            builder.q = layoutInflater.inflate(R.layout.drawer_header, null, false);
            builder.o = true;
            builder.n = true;
            builder.M = new NavigationItemListener(drawerManager);
            builder.I = true;
            builder.z = -1L;
            // Exit goes into the sticky footer list H, and only when logout is allowed. With H
            // null or empty, no footer is built below.
            if (logoutAllowed) {
                b.i.c.l.j.a[] footerItems = {exitItem};
                if (builder.H == null) {
                    builder.H = new ArrayList<>();
                }
                Collections.addAll(builder.H, footerItems);
            }
            b.i.c.l.h_2 logItem = new b.i.c.l.h_2();
            logItem.a_4 = 0L;
            logItem.x(R.string.Menu_Log);
            Drawable logIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_restore);
            logItem.e_4 = new b.i.c.j.d_2(logIcon);
            // The status entry is added before the fixed items. Its children are emergency (if
            // enabled), online and do not disturb, with invisible appended last.
            if (presenceEnabled) {
                ArrayList<b.i.c.l.j.a> statusItems = new ArrayList<>();
                if (emergencyEnabled) {
                    b.i.c.l.i_2 emergencyItem = new b.i.c.l.i_2();
                    emergencyItem.x(R.string.Presence_Emergency);
                    emergencyItem.a_4 = 10L;
                    emergencyItem.w(R.drawable.notification_status_emergency_red);
                    statusItems.add(emergencyItem);
                }
                b.i.c.l.i_2 onlineItem = new b.i.c.l.i_2();
                onlineItem.x(R.string.Presence_Online);
                onlineItem.a_4 = 7L;
                onlineItem.w(R.drawable.drawer_status_online);
                statusItems.add(onlineItem);
                b.i.c.l.i_2 doNotDisturbItem = new b.i.c.l.i_2();
                doNotDisturbItem.x(R.string.Presence_DnD);
                doNotDisturbItem.a_4 = 8L;
                doNotDisturbItem.w(R.drawable.drawer_status_do_not_disturb);
                statusItems.add(doNotDisturbItem);
                b.i.c.l.g_2 statusItem = new b.i.c.l.g_2();
                statusItem.a_4 = 1L;
                statusItem.x(R.string.Menu_Status);
                Drawable statusIcon = AttachmentFiles.getIconDrawable(CommunityMaterial.Icon.cmd_account_check);
                statusItem.e_4 = new b.i.c.j.d_2(statusIcon);
                statusItem.c = statusItems;
                if (invisibleEnabled) {
                    b.i.c.l.j.a[] invisibleItems = new b.i.c.l.j.a[1];
                    b.i.c.l.i_2 invisibleItem = new b.i.c.l.i_2();
                    invisibleItem.x(R.string.Presence_Invisible);
                    invisibleItem.a_4 = 9L;
                    invisibleItem.w(R.drawable.drawer_status_invisible);
                    invisibleItems[0] = invisibleItem;
                    if (statusItem.c == null) {
                        statusItem.c = new ArrayList<>();
                    }
                    Collections.addAll(statusItem.c, invisibleItems);
                }
                b.i.c.l.j.a[] statusItemArray = {statusItem};
                builder.D.h(statusItemArray);
            }
            b.i.c.l.j.a[] menuItems = {logItem, settingsItem, aboutItem, reportItem};
            builder.D.h(menuItems);
            if (logoutAllowed) {
                b.i.c.l.j.a[] logoutItems = {logoutItem};
                builder.D.h(logoutItems);
            }
            // The builder is single use: a is set just below and checked on any second build.
            if (builder.a) {
                throw new RuntimeException("you must not reuse a DrawerBuilder builder");
            }
            Activity builderActivity = builder.b;
            if (builderActivity == null) {
                throw new RuntimeException("please pass an activity");
            }
            builder.a = true;
            if (builder.h == null) {
                if (Build.VERSION.SDK_INT < 21) {
                    builder.h = (DrawerLayout) builderActivity.getLayoutInflater()
                            .inflate(R.layout.material_drawer_fits_not, builder.d, false);
                } else {
                    builder.h = (DrawerLayout) builderActivity.getLayoutInflater()
                            .inflate(R.layout.material_drawer, builder.d, false);
                }
            }
            Activity rootActivity = builder.b;
            ViewGroup contentView = (ViewGroup) rootActivity.findViewById(android.R.id.content);
            ViewGroup rootView = builder.d;
            boolean translucentStatusBar = builder.f;
            ViewGroup drawerLayout = builder.h;
            if (drawerLayout == null) {
                throw new RuntimeException("please pass a container");
            }
            // The activity's existing content view is moved into the drawer layout at full size
            // (-1 is MATCH_PARENT). The drawer layout then takes its place in
            // android.R.id.content.
            View contentChild = rootView.getChildAt(0);
            rootView.removeView(contentChild);
            int selectedPosition = -1;
            drawerLayout.addView(contentChild, new FrameLayout.LayoutParams(-1, -1));
            rootView.addView(drawerLayout, new ViewGroup.LayoutParams(-1, -1));
            if (translucentStatusBar && Build.VERSION.SDK_INT >= 21) {
                // Integer.MIN_VALUE is
                // WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. setStatusBarColor
                // below has an effect only with it set.
                rootActivity.getWindow().addFlags(Integer.MIN_VALUE);
            }
            if (translucentStatusBar) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 21) {
                    if (sdk >= 19) {
                        b.i.d.a.S(rootActivity, 67108864, false);
                    }
                    rootActivity.getWindow().setStatusBarColor(0);
                }
            }
            Activity toggleActivity = builder.b;
            b.i.c.b_2 navigationListener = new b.i.c.b_2(builder);
            if (builder.o && builder.p == null) {
                Toolbar builderToolbar = builder.g;
                if (builderToolbar != null) {
                    e.b.c.c toggle = new b.i.c.c(builder, toggleActivity, builder.h, builderToolbar, R.string.material_drawer_open,
                            R.string.material_drawer_close);
                    builder.p = toggle;
                    // 8388611 is Gravity.START.
                    if (toggle.b.o(8388611)) {
                        toggle.g(1.0F);
                    } else {
                        toggle.g(0.0F);
                    }
                    if (toggle.f) {
                        toggle.e(toggle.c, toggle.b.o(8388611) ? toggle.h : toggle.g);
                    }
                }
            }
            Toolbar navigationToolbar = builder.g;
            if (navigationToolbar != null) {
                navigationToolbar.setNavigationOnClickListener(navigationListener);
            }
            e.b.c.c drawerToggle = builder.p;
            if (drawerToggle != null) {
                drawerToggle.i = navigationListener;
                builder.h.a(drawerToggle);
            } else {
                builder.h.a(new b.i.c.d_2(builder));
            }
            (builder.i = (ScrimInsetsRelativeLayout) builder.b.getLayoutInflater()
                    .inflate(R.layout.material_drawer_slider, builder.h, false))
                    .setBackgroundColor(b.i.d.a.r(builder.b, R.attr.material_drawer_background,
                    R.color.material_drawer_background));
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) builder.i.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.a = builder.m;
                Integer gravity = builder.m;
                // 5 is Gravity.RIGHT and 8388613 is Gravity.END. A drawer on that side gets zero
                // right margin and material_drawer_margin on the left.
                if (gravity != null && (gravity.intValue() == 5 || builder.m.intValue() == 8388613)) {
                    layoutParams.rightMargin = 0;
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 17) {
                        layoutParams.setMarginEnd(0);
                    }
                    layoutParams.leftMargin = builder.b.getResources()
                            .getDimensionPixelSize(R.dimen.material_drawer_margin);
                    if (sdk >= 17) {
                        layoutParams.setMarginEnd(builder.b.getResources()
                                .getDimensionPixelSize(R.dimen.material_drawer_margin));
                    }
                }
                int sliderWidth = builder.l;
                if (sliderWidth > -1) {
                    layoutParams.width = sliderWidth;
                } else {
                    Context context = builder.b;
                    int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                    int actionBarHeight;
                    try {
                        array = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
                        actionBarHeight = array.getDimensionPixelSize(0, 0);
                    } catch (Throwable e) {
                        // The TypedArray is recycled on the failure path too, before the error is
                        // rethrown.
                        if (array != null) {
                            array.recycle();
                        }
                        throw e;
                    }
                    array.recycle();
                    // Without a fixed width l, the drawer width is the smaller of (screen width
                    // minus action bar height) and material_drawer_width. Example: a 1080 px
                    // screen, a 168 px action bar and an 840 px dimension give min(912, 840) = 840
                    // px. An actionBarSize of 0 falls back to the default material action bar
                    // height.
                    layoutParams.width = Math.min(widthPixels - (actionBarHeight == 0
                            ? context.getResources()
                            .getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)
                            : actionBarHeight),
                            context.getResources().getDimensionPixelSize(R.dimen.material_drawer_width));
                }
                builder.i.setLayoutParams(layoutParams);
            }
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < 21 && builder.h != null) {
                int layoutDirection = e.h.l.o.m(builder.d);
                int shadowLeft = R.drawable.material_drawer_shadow_left;
                if (layoutDirection == 0) {
                    builder.h.y(builder.m.intValue() == 8388611 ? R.drawable.material_drawer_shadow_right : shadowLeft,
                            builder.m);
                } else {
                    builder.h.y(builder.m.intValue() != 8388611 ? R.drawable.material_drawer_shadow_right : shadowLeft,
                            builder.m);
                }
            }
            View recyclerContainer = builder.A;
            if (recyclerContainer == null) {
                recyclerContainer = LayoutInflater.from(builder.b)
                        .inflate(R.layout.material_drawer_recycler_view, builder.i, false);
                (builder.A = (RecyclerView) recyclerContainer.findViewById(R.id.material_drawer_recycler_view))
                        .setItemAnimator(builder.G);
                builder.A.setFadingEdgeLength(0);
                builder.A.setClipToPadding(false);
                builder.A.setLayoutManager(builder.c);
                int statusBarHeight = b.i.d.a.q(builder.b);
                int orientation = builder.b.getResources().getConfiguration().orientation;
                // The top padding is reset to 0 in the header branch below, which always runs here
                // because q was inflated above.
                builder.A.setPadding(0, statusBarHeight, 0, 0);
            }
            LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(-1, -1);
            recyclerParams.weight = 1.0F;
            builder.i.addView(recyclerContainer, recyclerParams);
            int sliderBackgroundColor = builder.j;
            if (sliderBackgroundColor != -1) {
                builder.i.setBackgroundColor(e.h.e.a.b(builder.b, sliderBackgroundColor));
            } else {
                int sliderBackgroundRes = builder.k;
                if (sliderBackgroundRes != -1) {
                    View slider = builder.i;
                    Drawable background = e.h.e.a.c(slider.getContext(), sliderBackgroundRes);
                    Field viewCompatField = e.h.l.o.a;
                    if (sdkInt >= 16) {
                        slider.setBackground(background);
                    } else {
                        slider.setBackgroundDrawable(background);
                    }
                }
            }
            View headerView = builder.q;
            if (headerView != null) {
                if (builder.A == null) {
                    throw new RuntimeException("can't use a headerView without a recyclerView");
                }
                if (builder.s) {
                    b.i.a.o.c<b.i.c.l.j.a, b.i.c.l.j.a> headerAdapter = builder.C;
                    b.i.c.l.j.a[] headerItems = new b.i.c.l.j.a[1];
                    b.i.c.l.f_2 headerItem = new b.i.c.l.f_2();
                    headerItem.f = headerView;
                    headerItem.e = null;
                    headerItem.h = builder.r;
                    headerItem.g = 1;
                    headerItems[0] = headerItem;
                    headerAdapter.h(headerItems);
                } else {
                    b.i.a.o.c<b.i.c.l.j.a, b.i.c.l.j.a> headerAdapter = builder.C;
                    b.i.c.l.j.a[] headerItems = new b.i.c.l.j.a[1];
                    b.i.c.l.f_2 headerItem = new b.i.c.l.f_2();
                    headerItem.f = headerView;
                    headerItem.e = null;
                    headerItem.h = builder.r;
                    headerItem.g = 3;
                    headerItems[0] = headerItem;
                    headerAdapter.h(headerItems);
                }
                ViewGroup recyclerView = builder.A;
                recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, builder.A.getPaddingRight(), builder.A.getPaddingBottom());
            }
            b.i.c.e_2 footerClickListener = new b.i.c.e_2(builder);
            Context sliderContext = builder.i.getContext();
            List<b.i.c.l.j.a> stickyItems = builder.H;
            // Footer items are stacked vertically. Only enabled items get the click listener, and
            // each gets material_drawer_vertical_padding on both sides.
            if (stickyItems != null && stickyItems.size() > 0) {
                LinearLayout footer = new LinearLayout(sliderContext);
                footer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                footer.setOrientation(1);
                footer.setBackgroundColor(b.i.d.a.r(sliderContext, R.attr.material_drawer_background,
                        R.color.material_drawer_background));
                for (b.i.c.l.j.a item : builder.H) {
                    View itemView = item.n(footer.getContext(), footer);
                    itemView.setTag(item);
                    if (item.isEnabled()) {
                        itemView.setOnClickListener(footerClickListener);
                    }
                    footer.addView(itemView);
                    int padding = itemView.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.material_drawer_vertical_padding);
                    itemView.setPadding(padding, 0, padding, 0);
                }
                footer.setPadding(0, 0, 0, 0);
                builder.v = footer;
            }
            if (builder.v != null) {
                RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(-1, -2);
                // 12 is RelativeLayout.ALIGN_PARENT_BOTTOM and 2 is RelativeLayout.ABOVE. The
                // footer sits at the bottom and the list ends above it.
                footerParams.addRule(12, 1);
                builder.v.setId(R.id.material_drawer_sticky_footer);
                builder.i.addView(builder.v, footerParams);
                RelativeLayout.LayoutParams recyclerLayoutParams = (RelativeLayout.LayoutParams) builder.A.getLayoutParams();
                recyclerLayoutParams.addRule(2, R.id.material_drawer_sticky_footer);
                builder.A.setLayoutParams(recyclerLayoutParams);
                if (builder.x) {
                    (builder.w = new View(sliderContext))
                            .setBackgroundResource(R.drawable.material_drawer_shadow_top);
                    builder.i.addView(builder.w, -1,
                            sliderContext.getResources()
                            .getDimensionPixelSize(R.dimen.material_drawer_sticky_footer_elevation));
                    RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) builder.w.getLayoutParams();
                    shadowParams.addRule(2, R.id.material_drawer_sticky_footer);
                    builder.w.setLayoutParams(shadowParams);
                }
                ViewGroup recyclerView = builder.A;
                recyclerView.setPadding(recyclerView.getPaddingLeft(), builder.A.getPaddingTop(), builder.A.getPaddingRight(),
                        sliderContext.getResources().getDimensionPixelSize(R.dimen.material_drawer_padding));
            }
            b.i.a.b_2 adapter = builder.B;
            adapter.i.b = false;
            builder.A.setAdapter(adapter);
            // z is -1 (set above), so the id search is skipped and a y of 0 becomes -1. No item
            // starts selected.
            if (builder.y == 0) {
                long selectedId = builder.z;
                if (selectedId != 0L) {
                    if (selectedId != -1L) {
                        for (int position = 0; position < builder.b().f; position++) {
                            if (((b.i.c.l.j.a) builder.b().v(position)).a() == selectedId) {
                                selectedPosition = position;
                                break;
                            }
                        }
                    }
                    builder.y = selectedPosition;
                }
            }
            if (builder.q != null && builder.y == 0) {
                builder.y = 1;
            }
            builder.B.r();
            b.i.a.b_2 selectionAdapter = builder.B;
            int selection = builder.y;
            selectionAdapter.i.m(selection, false, false);
            b.i.a.b_2 listenerAdapter = builder.B;
            listenerAdapter.k = new b.i.c.f_2(builder);
            listenerAdapter.l = new b.i.c.g_2(builder);
            RecyclerView drawerRecycler = builder.A;
            if (drawerRecycler != null) {
                drawerRecycler.i0(0);
            }
            b.i.c.a drawer = new b.i.c.a(builder);
            Activity preferencesActivity = builder.b;
            if (preferencesActivity != null && builder.h != null) {
                PreferenceManager.getDefaultSharedPreferences(preferencesActivity);
            }
            builder.b = null;
            builder.i.setId(R.id.material_drawer_slider_layout);
            // Index 1 puts the slider after the content view, which DrawerLayout expects as its
            // first child.
            builder.h.addView(builder.i, 1);
            drawerManager.drawer = drawer;
            builder.A.setVerticalScrollBarEnabled(true);
            drawerManager.drawer.a.A.setScrollbarFadingEnabled(true);
            // 33554432 is View.SCROLLBARS_OUTSIDE_OVERLAY. The fade delay below is 10000 ms, i.e.
            // 10 s.
            drawerManager.drawer.a.A.setScrollBarStyle(33554432);
            if (Build.VERSION.SDK_INT >= 16) {
                drawerManager.drawer.a.A.setScrollBarDefaultDelayBeforeFade(10000);
            }
            View header = drawerManager.drawer.a.q;
            drawerManager.statusIcon = (ImageView) header.findViewById(R.id.status_icon);
            ((TextView) header.findViewById(R.id.user_name)).setText(drawerManager.activity.pttService.getAccount().getConfig().getString(22));
            builder.K = new DrawerListener(drawerManager);
            b.i.c.a managerDrawer = drawerManager.drawer;
            ClickListener clickListener = new ClickListener(drawerManager);
            managerDrawer.a.L = clickListener;
            drawerManager.refresh();
        }
    }

    public void clearBackStack()
    {
        c0 fm = o();
        fm.A(fm.new n(null, -1, 0), false);
        mCurrentFragment = o().u;
    }

    /**
     * Same rule as addFragment: only a fragment still at INITIALIZED is used, and any failure
     * returns false after logging. Unlike addFragment, no animations are set.
     */
    public boolean replaceFragment(PttFragment newFragment)
    {
        try {
            if (newFragment.U.b_4 != e.o.d_2.b_2.INITIALIZED) {
                return false;
            }
            c0 fm = o();
            e.l.c.a t = new e.l.c.a(fm);
            t.d(R.id.fragment_container, newFragment, null, 2);
            t.g();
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
     * because onReady2 can run several times per resume.
     */
    public void setMode(int mode)
    {
        int old_mode = mMode;
        LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Switch mode from " + e.f.a.g_2.h(old_mode) + " to " + e.f.a.g_2.h(mode));
        e.b.c.a actionBar = t();
        boolean change;
        // Modes
        if ((mode == 2) && (old_mode != 2)) {
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting LoginFragment");
            change = replaceFragment(new LoginFragment());
            if (actionBar != null) {
                actionBar.f();
            }
            DrawerManager drawerManager = mDrawerManager;
            drawerManager.state = 1;
            // Lock the drawer while logged out
            b.i.c.a drawer = drawerManager.drawer;
            if (drawer != null) {
                // While locked is set, lockDrawer and unlockDrawer return without doing anything,
                // so the drawer stays closed for as long as the login screen is up. The branch
                // below clears locked for every other mode.
                drawerManager.locked = true;
                drawer.a.h.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } else {
            // This runs even when the switch below fails, so the drawer is unlocked for modes 3
            // and 4 before their fragment is shown. On the first switch to mode 3 the drawer is
            // still null here; it is built and unlocked further down.
            if (mode != 2) {
                // Unlock drawer when not on login
                DrawerManager drawerManager = mDrawerManager;
                b.i.c.a drawer = drawerManager.drawer;
                if (drawer != null) {
                    drawerManager.locked = false;
                    drawer.a.h.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                if (actionBar != null) {
                    actionBar.s();
                }
            }
            change = false;
        }

        if ((mode == 3) && (old_mode != 3)) {
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting MainFragment");
            if (mMainFragment == null) {
                mMainFragment = new MainFragment();
            }

            // Pop all fragments before showing the main fragment
            try {
                c0 fm = o();
                int size = fm.J();
                for (int index = 0; index < size; index++) {
                    fm.Y();
                }
            } catch (Exception ignored) {
            }

            change = replaceFragment(mMainFragment);
            // setupDrawer must come before unlockDrawer, because unlockDrawer does nothing while
            // the drawer is null.
            setupDrawer();
            unlockDrawer();
        }
        if ((mode == 4) && (old_mode != 4)) {
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting MessagesFragment");
            change = addFragment(new MessagesFragment());
        }
        if (change) {
            mMode = mode;
        }

        PTTService ptt = this.pttService;
        if (ptt != null) {
            int currentMode = mMode;
            // This compares old_mode with the updated mMode, so setInBackground(false) is sent
            // only on the first successful switch from the initial mode into login or main.
            if ((currentMode == 2 || currentMode == 3) && old_mode == 1) {
                ptt.setInBackground(false);
            }
        }
    }

    public void showCallScreen()
    {
        // Tab 1 of the main fragment. Before the first switch to main mode the fragment is null,
        // and this only logs.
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
        super.onActivityResult(requestCode, resultCode, data);
        LogFile.logDebug("PttActivity", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
        if (requestCode == 6 || requestCode == 7 || requestCode == 8) {
            // Attachment results are passed on as an event
            m.a.a.c.b().i(new ActivityResultEvent(requestCode, resultCode, data));
            return;
        }
        // 65534 is the request code used when the location-settings resolution is started in
        // onMessageEvent(ResolutionEvent). 65535 is only logged. Any other code goes to the
        // current fragment.
        switch (requestCode) {
            case 6732:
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
                // Re-armed whatever the result, so a later ResolutionEvent can prompt again.
                mNeedsLocationCheck = true;
                if (resultCode == Activity.RESULT_OK) {
                    LogFile.logInfo("PttActivity", "Location settings resolved successfully");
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
                m_2 frag = getCurrentFragment();
                LogFile.logDebug("PttActivity", "onActivityResult, current fragment: " + frag);
                if (frag != null) {
                    frag.O(requestCode, resultCode, data);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Outside the login mode, with an empty back stack and a closed drawer, back does nothing and
     * the activity stays open.
     */
    @Override
    public void onBackPressed()
    {
        // Leave the app from the login screen when nothing is on the back stack
        if ((mMode == 2) && (o().J() == 0)) {
            finish();
        }
        // Close Drawer, if any
        else if (mDrawerManager.isOpen()) {
            b.i.c.h_2 builder = mDrawerManager.drawer.a;
            DrawerLayout drawerLayout = builder.h;
            if (drawerLayout != null) {
                drawerLayout.c(builder.m);
            }
        }
        // If there is a fragment then pop back stack
        else if (o().J() > 0) {
            k.a();
        }
    }

    @m.a.a.m_2(threadMode = ThreadMode.POSTING)
    public void onBluetoothAudioStateChanged(BluetoothAudioState audioState)
    {
        // Runs on the posting thread. The state is kept in static PttFragment fields, and only
        // while the current fragment is a PttFragment. Events that arrive with any other fragment
        // current are dropped and not replayed.
        m_2 frag = getCurrentFragment();
        if (frag instanceof PttFragment) {
            PttFragment pttFragment = (PttFragment) frag;
            PttFragment.bluetoothAudioState = audioState;
            k_2 activity = pttFragment.getHostActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @m.a.a.m_2(threadMode = ThreadMode.POSTING)
    public void onBluetoothStatusChanged(BluetoothStatus status)
    {
        // Same rule as the audio state: the status is stored only while a PttFragment is current.
        m_2 frag = getCurrentFragment();
        if (frag instanceof PttFragment) {
            PttFragment pttFragment = (PttFragment) frag;
            PttFragment.bluetoothStatus = status;
            k_2 activity = pttFragment.getHostActivity();
            if (activity != null) {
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
        // The permissions helper and the back stack listener are set up before super.onCreate. If
        // the activity is already finishing after super.onCreate, the method returns before
        // mActive is set, which the check in onDestroy relies on.
        b.i.d.a.e(module, ActivityModule.class);
        i.a.a activityProvider = new ActivityFactory(module);
        i.a.a cachedActivityProvider = !(activityProvider instanceof g.a.a) ? new g.a.a<>(activityProvider) : activityProvider;
        i.a.a helperProvider = new PermissionsHelperFactory(module, cachedActivityProvider);
        permissionsHelper = (PermissionsHelper) (!(helperProvider instanceof g.a.a) ? new g.a.a<>(helperProvider) : helperProvider).get();

        c0 fm = o();
        BackStackListener backListener = new BackStackListener(this);
        if (fm.l == null) {
            fm.l = new ArrayList<>();
        }
        fm.l.add(backListener);

        if (ScreenSizeHelper.isDiagnosticsEnabled()) {
            LogFile.sink = DiagnosticsLogger.instance;
        }

        LogFile.logDebug("PttActivity", this + ".onCreate()");
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        BroadcastReceiverHelper powerSaveReceiver = mPowerSaveReceiver;
        if (!powerSaveReceiver.registered) {
            registerReceiver(powerSaveReceiver.receiver, powerSaveReceiver.filter);
            powerSaveReceiver.registered = true;
            powerSaveReceiver.tag = "PttActivity";
        }

        // ➡ Shortcut
        mPreferences = PttPreferences.getInstance(this);
        // The flag is cleared after the first run whatever the installer, so the shortcut is
        // offered at most once for these preferences.
        if (mPreferences.prefs.getBoolean("install_shortcut", true)) {
            String packageName = getPackageManager().getInstallerPackageName(getPackageName());
            LogFile.logDebug("PttActivity", "getInstallerPackageName = " + packageName);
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
            // onReady2.
            onNewIntent(intent);
        }

        setPowerSaveDialog();

        // Fix the orientation on screens that are not large
        boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_LARGE);
        // On screens that are not large, the orientation is fixed to the device's natural one. The
        // metrics are swapped when the display is rotated. Example: a 1920x1080 reading at
        // ROTATION_90 becomes width 1080 and height 1920, which locks portrait.
        if (!isLargeScreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Map the metrics to the natural orientation of the device
            int screenWidth;
            int screenHeight;
            if (getWindowManager().getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
                screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;
            } else {
                screenHeight = metrics.widthPixels;
                screenWidth = metrics.heightPixels;
            }
            LogFile.logDebug("PttActivity", String.format("PTTActivity: Small screen detected. Size: %dx%d , density:%f", metrics.widthPixels, metrics.heightPixels, metrics.density));
            if (screenWidth < screenHeight) {
                LogFile.logDebug("PttActivity", "PTTActivity: Activity portrait mode");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                LogFile.logDebug("PttActivity", "PTTActivity: Activity landscape mode");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        Toolbar toolbar = this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        s().y(toolbar);
        mDrawerManager = new DrawerManager(this);
        mActive = true;

        // On grant, logging is started first. Then onReady2 runs at once if the service is bound;
        // otherwise the service is started.
        permissionsHelper.listener = new PermissionsHelper.Listener() {
            @Override
            public void onPermissionsGranted()
            {
                LogFile.logInfo("PttActivity", "permissions granted");
                mPermissionsGranted = true;
                LogFile.init(getApplicationContext());
                if (pttService != null) {
                    onReady2();
                } else {
                    startPttService();
                }
            }
        };

        // Both one-shot prompts are armed once per creation.
        mNeedsGoogleApiCheck = true;
        mNeedsLocationCheck = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Cleared first so items from an earlier call are not kept alongside the ones added by
        // super.
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogFile.logDebug("PttActivity", this + ".onDestroy()");
        // The power-save receiver is removed even when onCreate returned early.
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

    @m.a.a.m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoogleLocationAggregator.SettingsResultEvent event)
    {
        if (event.resolved) {
            if ((mMainFragment != null) && mMainFragment.I()) {
                mMainFragment.onLocationResolved();
            }
        }
    }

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
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // Close notification bar (if opened)
                    extras = intent.getExtras();
                    if (extras != null) {
                        String remoteUri = extras.getString("EXTRA_REMOTE_URI");
                        String displayName = extras.getString("EXTRA_SENDER_NAME");
                        PttpUser destUser = new PttpUser(remoteUri, displayName);
                        pttService.call(destUser);
                    }
                    break;
                case "MESSAGES":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // Close notification bar (if opened)
                    mPendingExtras = intent.getExtras();
                    LogFile.logDebug("PttActivity", "Showing Messages Fragment");
                    mShowMessagesPending = true;
                    break;
                case "BACKSTACK":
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
        // When finishing, a logged-in session is logged out and the service is stopped. Any
        // failure is only logged, so the receiver below is still removed.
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
        if (intentReceiver.localRegistered) {
            BroadcastReceiver receiver = intentReceiver.receiver;
            broadcastManager.f(receiver);
            intentReceiver.localRegistered = false;
        }
    }

    @m.a.a.m_2(threadMode = ThreadMode.POSTING)
    public void onPttSosButtonEvent(PttSosButtonReceiver.SosButtonEvent event)
    {
        // The drawer is refreshed only while open.
        if (mDrawerManager.isOpen()) {
            mDrawerManager.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionsHelper.onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // pttService is taken from the application before the saved state is applied.
        pttService = DornefenPushToTalk.instance.getPttService();

        if (savedInstanceState != null) {
            // Restore value of members from saved state
            setTitle(savedInstanceState.getString("Title"));
            // The keys Title, DrawerState and currentFragment match those written in
            // onSaveInstanceState.
            int drawerStateIndex = savedInstanceState.getInt("DrawerState");

            int state = e.f.a.g_2.c(e.f.a.g_2.com$dornefen$ptt$DrawerManager$DrawerState$s$values()[drawerStateIndex]);
            switch (state) {
                case 1:
                    setupDrawer();
                    lockDrawer();
                    break;
                case 2:
                    setupDrawer();
                    unlockDrawer();
            }

            // Restore the current fragment from the saved state
            c0 fm = o();
            m_2 x = null;
            String currentFragment = savedInstanceState.getString("currentFragment");
            if (currentFragment != null) {
                x = fm.c.d(currentFragment);
                if (x == null) {
                    fm.m0(new IllegalStateException("Fragment no longer exists for key currentFragment: unique id " + currentFragment));
                    throw null;
                }
            }
            mCurrentFragment = x;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogFile.logDebug("PttActivity", this + ".onResume()");
        // Register Broadcast Receiver
        BroadcastReceiverHelper intentReceiver = mIntentReceiver;
        if (!intentReceiver.localRegistered) {
            BroadcastReceiver receiver = intentReceiver.receiver;
            IntentFilter filter = intentReceiver.filter;
            broadcastManager.c(receiver, filter);
            intentReceiver.localRegistered = true;
            intentReceiver.tag = "PttActivity";
        }
        bindPttService();
        // Just in case we missed the callback
        if (pttService != null) {
            onReady2();
        }

        // dialogPending is set before the policy check starts, so later resumes skip both the
        // policy dialog and the permission check for as long as it stays set.
        PermissionsHelper helper = permissionsHelper;
        if (!helper.dialogPending) {
            helper.dialogPending = true;

            PermissionCheck permissionCheck = new PermissionCheck(helper);
            PttPreferences preferences = helper.preferences;
            // The policy counts as accepted once the stored PrivacyPolicy value is at least 1. A
            // missing value reads as 0.
            final boolean hasAgreeToPolicy = preferences.prefs.getInt("PrivacyPolicy", 0) >= 1;

            if (!hasAgreeToPolicy && !"goptt".equals("di")) {
                if (!helper.dialogShowing) {
                    helper.dialogShowing = true;
                    k_2 activity = helper.activity;
                    PolicyDialogCallback policyCheck = new PolicyDialogCallback(helper, permissionCheck);

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.L = AttachmentFiles.getDrawable(R.drawable.icon);
                    builder.i(R.string.privacy_policy_title);
                    builder.b(R.string.privacy_policy_content);

                    builder.D = false;
                    builder.E = false;
                    builder.g(R.string.agree);
                    builder.I = false;
                    builder.v = policyCheck;
                    MaterialDialog dialog = new MaterialDialog(builder);

                    dialog.show();
                    MDButton button = dialog.d(DialogAction.POSITIVE);
                    int color = activity.getResources().getColor(R.color.action_button);
                    button.setBackgroundColor(color);
                    dialog.f = new DialogButtonListener(dialog, button);
                }
            } else {
                // The policy was already accepted
                permissionCheck.check();
            }
        }

        // This repeats the grant callback on every resume once permissions were granted. With the
        // service bound, that runs onReady2 a second time in this resume.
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

        int menuState = e.f.a.g_2.c(mDrawerManager.state);
        savedInstanceState.putInt("DrawerState", menuState);

        try {
            // If saving fails, no currentFragment key is written, and the restore leaves
            // mCurrentFragment null.
            if (mCurrentFragment != null) {
                o().a0(savedInstanceState, "currentFragment", mCurrentFragment);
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
        m.a.a.c.b().k(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogFile.logDebug("PttActivity", "PTTActivity onStop()");
        m.a.a.c.b().m(this);
    }

    @m.a.a.m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoogleLocationAggregator.ResolutionEvent event)
    {
        // One-shot prompt. The flag is cleared before the resolution starts and re-armed by the
        // 65534 result and by onCreate. With no PendingIntent, the flag stays cleared until one of
        // those runs.
        if (mNeedsLocationCheck) {
            mNeedsLocationCheck = false;
            b.f.a.b.d.l.b_2 resolution = event.resolution;
            try {
                PendingIntent pendingIntent = resolution.e.l;
                if (pendingIntent != null) {
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 65534, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                LogFile.log(Log.WARN, "PttActivity", "Could not start resolution for location settings", e);
            }
        }
    }

    @m.a.a.m_2(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationAggregator.LocationModeEvent event)
    {
        // Shows the location prompt at most once per creation, because the flag is set back only
        // in onCreate.
        if (mNeedsGoogleApiCheck) {
            mNeedsGoogleApiCheck = false;

            e.b.c.j_2.a builder = new e.b.c.j_2.a(this);
            AlertController.AlertParams params = builder.a;
            params.c = android.R.drawable.ic_dialog_alert;
            params.e = params.a.getText(R.string.location_ask_title);
            AlertController.AlertParams messageParams = builder.a;
            messageParams.g = messageParams.a.getText(R.string.location_ask_message);
            String yes = getString(android.R.string.yes);
            LocationAskPositiveListener positiveListener = new LocationAskPositiveListener(this);
            AlertController.AlertParams positiveParams = builder.a;
            positiveParams.h = yes;
            positiveParams.i = positiveListener;
            String no = getString(android.R.string.no);
            ActivityDismissListener negativeListener = new ActivityDismissListener(this);
            AlertController.AlertParams negativeParams = builder.a;
            negativeParams.j = no;
            negativeParams.k = negativeListener;
            builder.a().show();
        }
    }

    /**
     * Carries an activity result for request codes 6, 7 and 8 from onActivityResult to its
     * listeners.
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

}
