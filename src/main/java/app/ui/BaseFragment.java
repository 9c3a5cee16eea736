/*
 * Base for the app's screens: it inflates the layout named by layoutId, gets the push-to-talk
 * service and its settings, and gives subclasses shared helpers for snackbars, mode switches,
 * search and the Bluetooth menu icon. Subclasses set layoutId in onCreate, before the view is
 * inflated. onViewCreated then calls onPttReady, which subclasses extend to fill their views once
 * the service is known. Connection and PTT states are static, so every fragment reads the same
 * values, refreshed from the service in onCreate and onResume. A mode asked for while detached is
 * kept in pendingMode and replayed in onAttach.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.attachment.DiagnosticsLogger;
import app.attachment.LogFile;
import app.ble.ConnectionState;
import app.ble.HeadsetAudioManager;
import app.mode.ActivityMode;
import app.util.ScreenSizeHelper;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpSettings;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.goptt.ptt.R;

public class BaseFragment extends Fragment
{
    /**
     * Static, so one spinning animation is shared across all fragments; updateBluetoothMenuItem
     * cancels it before setting a new icon.
     */
    public static Animation spinAnimation;
    /**
     * Shared by every fragment; copied from the service in onCreate and onResume, and passed to
     * updateBluetoothMenuItem when a subclass builds its menu.
     */
    public static ConnectionState connectionState = ConnectionState.DISCONNECTED;
    public static HeadsetAudioManager.ConnectionState pttState = HeadsetAudioManager.ConnectionState.DISCONNECTED;
    public PTTService pttService;
    public PttpSettings pttSettings;
    /**
     * Layout inflated by onCreateView; it stays -1 until a subclass sets it in onCreate, which
     * runs first.
     */
    public int layoutId = -1;
    /**
     * Mode to hand to the activity once attached; 1 means no mode is waiting.
     */
    public int pendingMode = 1;
    public ProgressDialog progressDialog;
    /**
     * Set while onPttReady's binding on the application context is held; onDestroy releases it.
     */
    public boolean serviceBound;

    public BaseFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogFile.logDebug("PTTFragment", "PTTFragment.onCreate ()");

        // getPttActivity casts the host, so the hosting activity must be a PTTActivity.
        this.progressDialog = new ProgressDialog(this.getPttActivity());
        this.progressDialog.setTitle(R.string.app_name);
        this.progressDialog.setIcon(0);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);

        this.pttService = DornefenPushToTalk.instance.getPttService();

        // Seeds the shared static states from the service when it already exists; otherwise they
        // keep their last values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.pttService != null)
        {
            connectionState = this.pttService.getConnectionState();
            pttState = this.pttService.getPttState();
        }

    }

    /**
     * Used only by the binding made in onPttReady when no service instance exists; pttService and
     * pttSettings are set when onServiceConnected runs, not when bindService returns.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            LogFile.logDebug("PTTFragment", "Service connected");
            // The binder is cast to the service's local binder, so the binding only works with the
            // service running in this process.
            PTTService.LocalBinder binder = (PTTService.LocalBinder) service;
            BaseFragment.this.pttService = binder.service;
            BaseFragment.this.pttSettings = BaseFragment.this.pttService.getSettings();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(this.layoutId, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels any progress dialog before the fragment goes away.
        if (this.progressDialog != null)
        {
            this.progressDialog.cancel();
        }

        // The flag is cleared before unbinding, so the binding is released only once.
        if (this.serviceBound)
        {
            this.serviceBound = false;
            getAppContext().unbindService(this.serviceConnection);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogFile.logDebug("PTTFragment", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
    }

    public void showSnackBarResId(int messageResId)
    {
        // Nothing is shown while the fragment is not attached to an activity.
        Activity activity = this.getActivity();
        if (activity != null) {
            this.showSnackBar(activity.getString(messageResId));
        }
    }

    public void showSnackBar(String message)
    {
        // The inner catch logs a failure of Snackbar itself as a warning and the outer one logs
        // anything else as an error, so no exception reaches the caller.
        try {
            View view = getView();
            if (view != null) {
                try {
                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    LogFile.log(Log.WARN, "CustomToast", "show:e: text=" + message, e);
                }
            }
        } catch (final Exception e) {
            LogFile.log(Log.ERROR, "PTTFragment", "showSnackBarNotification:e:", e);
        }
    }


    public void finish(boolean justDoIt) {
        LogFile.logDebug("PTTFragment", this + ".finish()");

        // Asks the host activity to remove this fragment, passing justDoIt through unchanged;
        // nothing happens when the fragment is detached.
        PTTActivity ptt = (PTTActivity)getActivity();
        if (ptt != null) {
            ptt.finishFragment(this, justDoIt);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    /**
     * Mode 2 replaces the screen with a login fragment and hides the action bar; every other value
     * shows the action bar. Mode 3 empties the back stack, then replaces the screen with the
     * activity's MainFragment (created once and reused) and unlocks the drawer. Mode 4 adds a
     * MessagesFragment on top. The activity's mMode changes only when the fragment call reports
     * success, so other values or a failed transaction leave it as it was.
     */
    public void setMode(int mode)
    {
        PTTActivity activity = (PTTActivity)this.getActivity();
        if (activity != null)
        {
            int previousMode = activity.mMode;
            LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Forcing mode to " + ActivityMode.nameOf(mode) + " (mode was " + ActivityMode.nameOf(previousMode) + ")");

            boolean result = false;

            ActionBar actionBar = activity.getSupportActionBar();

            if (mode == 2)
            {
                LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting LoginFragment");

                result = activity.replaceFragment(new LoginFragment());

                if (actionBar != null)
                {
                    actionBar.hide();
                }
            }
            else if (actionBar != null)
            {
                actionBar.show();
            }

            if (mode == 3)
            {
                LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting MainFragment");

                if (activity.mMainFragment == null)
                {
                    activity.mMainFragment = new MainFragment();
                }

                try {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    int backStackCount = fragmentManager.getBackStackEntryCount();
                    // Each popBackStackImmediate removes one entry at once, so the count read
                    // beforehand pops the whole stack; errors are swallowed so the replace below
                    // still runs.
                    for (int i = 0; i < backStackCount; i++) {
                        fragmentManager.popBackStackImmediate();
                    }
                } catch (Exception e) {
                }

                result = activity.replaceFragment(activity.mMainFragment);
                activity.unlockDrawer();
            }

            if (mode == 4)
            {
                LogFile.logDebug("PttActivity", "PTTActivity.setMode(): Starting MessagesFragment");

                result = activity.addFragment(new MessagesFragment());
            }

            if (result)
            {
                activity.mMode = mode;
            }
        }
    }

    /**
     * Empty by default; subclasses return their screen title.
     */
    public String getTitle()
    {
        return "";
    }

    /**
     * The key hooks return false to leave the event unhandled unless a subclass consumes it.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event)
    {
        LogFile.logDebug("PTTFragment", "PTTFragment::onKeyUp");
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        LogFile.logDebug("PTTFragment", "PTTFragment::onKeyDown");
        return false;
    }

    public boolean handleKeyLongPress(int keyCode, KeyEvent event)
    {
        LogFile.logDebug("PTTFragment", "onKeyLongPress::onKeyLongPress");
        return false;
    }

    /**
     * Three cases. If a service is already held, only the settings are refreshed. Otherwise the
     * shared instance is tried. If that is also null, the service is started (as a foreground
     * service from Android O on) and bound through the application context, and serviceConnection
     * fills the settings later. Only the last case is reported to crash logging, and only when
     * crash reporting is enabled.
     */
    public void onPttReady() {
        if (this.pttService != null) {
            LogFile.logDebug("PTTFragment", String.format("PTTFragment %s.onReady(): ptt is: %s", this.getClass().getName(), this.pttService));
            this.pttSettings = this.pttService.getSettings();
        } else {
            this.pttService = DornefenPushToTalk.instance.getPttService();
            if (this.pttService != null) {
                this.pttSettings = this.pttService.getSettings();
            } else {
                Context context = getAppContext();
                LogFile.logDebug("PTTFragment", "Connecting to service");
                Intent intent = new Intent(context, PTTService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

                // The result of bindService records whether onDestroy must unbind.
                this.serviceBound = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

                LogFile.logError("PTTFragment", "This never should happens, It means service is death, reporting to crashlytics");

                if (ScreenSizeHelper.isCrashReportingEnabled()) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log("Service is death when settings is opened");

                    Bundle bundle = new Bundle();
                    bundle.putString("PTTFragment", "Service is death when settings is opened");
                    bundle.putInt("priority", 1);
                    // Sent as an analytics event with priority 1, next to the crash log line.
                    DiagnosticsLogger.analytics.logEvent("select_content", bundle);
                }
            }
        }
    }

    /**
     * When attached, the activity switches at once and the stored mode resets to 1; when detached,
     * the mode is stored and onAttach tries again. Example: applyPendingMode(3) before attach
     * stores 3, then onAttach calls activity.setMode(3) and resets the stored mode to 1.
     */
    public void applyPendingMode(int pendingMode) {
        if (pendingMode == 1) {
            return;
        }

        PTTActivity activity = (PTTActivity)this.getActivity();
        if (activity != null) {
            activity.setMode(pendingMode);
            this.pendingMode = 1;
            return;
        }

        this.pendingMode = pendingMode;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.applyPendingMode(this.pendingMode);

    }

    public PTTActivity getPttActivity()
    {
        return (PTTActivity)this.getActivity();
    }

    public void setTabsVisibility(int visibility) {
        Activity activity = this.getActivity();
        if (activity != null) {
            View tabs = activity.findViewById(R.id.tabs_main);
            if (tabs != null) {
                tabs.setVisibility(visibility);
            }
        }
    }

    /**
     * Null when the fragment is not attached.
     */
    public Context getAppContext() {
        Activity activity = this.getActivity();
        return activity != null ? activity.getApplicationContext() : null;
    }

    /**
     * Restores a non-empty query without submitting it, expands the view and drops focus; a null
     * or empty query leaves the view unchanged.
     */
    public void applySearchQuery(SearchView searchView, CharSequence query) {
        if (query != null && query.length() > 0) {
            searchView.setQuery(query, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
    }

    public View findChildView(int viewId) {
        View view = getView();
        return view == null ? null : view.findViewById(viewId);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getActivityContext() {
        return getActivity();
    }

    /**
     * Starts from hidden, the off icon and gray. With the adapter enabled the item is shown. When
     * not connected, the off icon is kept, tinted red after RETRY_FAILED and white otherwise. When
     * connected, the state's position decides: 0 or 1 gives a spinning loading icon, 6 a green
     * connect icon, 8 the off icon in red, and 7, 9 and up or a null state the connect icon in
     * gray. With the adapter disabled the item stays hidden.
     */
    public void updateBluetoothMenuItem(MenuItem bluetoothMenuItem, ConnectionState connectionState) {
        boolean visible = false;
        int iconResId = R.drawable.bluetooth_off;
        int tint = Color.GRAY;
        boolean animate = false;

        PTTService pttService = PTTService.getInstance();
        // The connection is read from the service's static instance, not from this.pttService; a
        // null instance counts as not connected.
        boolean bluetoothConnected = pttService != null && pttService.isBluetoothConnected();

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            visible = true;
            if (!bluetoothConnected) {
                tint = connectionState == ConnectionState.RETRY_FAILED ? Color.RED : Color.WHITE;
            } else if (connectionState != null) {
                // Icon and tint follow the position of the state in its enum
                switch (connectionState.ordinal()) {
                    case 0:
                    case 1:
                        iconResId = R.drawable.bluetooth_loading;
                        tint = Color.WHITE;
                        animate = true;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        iconResId = R.drawable.bluetooth_scanning;
                        tint = Color.WHITE;
                        break;
                    case 5:
                        iconResId = R.drawable.bluetooth_connect;
                        tint = Color.RED;
                        break;
                    case 6:
                        iconResId = R.drawable.bluetooth_connect;
                        tint = Color.rgb(67, 160, 71);
                        break;
                    case 8:
                        tint = Color.RED;
                        break;
                    default:
                        iconResId = R.drawable.bluetooth_connect;
                        break;
                }
            } else {
                iconResId = R.drawable.bluetooth_connect;
            }
        } else {
            iconResId = R.drawable.bluetooth_connect;
        }

        bluetoothMenuItem.setVisible(visible);
        AppCompatImageView actionView = (AppCompatImageView)bluetoothMenuItem.getActionView();
        if (actionView != null) {
            actionView.setPadding(0, 0, 16, 0);
            // Stops any spin left by an earlier call, which may belong to another fragment's icon
            // since the animation is static, before the new image is set.
            if (spinAnimation != null) {
                spinAnimation.cancel();
            }
            actionView.clearAnimation();
            actionView.setImageResource(0);
            actionView.setImageDrawable(null);
            actionView.setImageResource(iconResId);
            actionView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            if (animate) {
                spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                // The icon spins until the next update cancels it.
                spinAnimation.setRepeatCount(Animation.INFINITE);
                actionView.startAnimation(spinAnimation);
            }
            actionView.setOnClickListener(null);
            // The listener gets the connected flag as computed in this call, so it reflects the
            // state at the last refresh.
            actionView.setOnClickListener(new BluetoothScanToggleListener(bluetoothConnected));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            if (this.pttService != null)
            {
                connectionState = this.pttService.getConnectionState();
                pttState = this.pttService.getPttState();

                // Invalidating the menu makes subclasses rebuild it, and with it the Bluetooth
                // icon, from the refreshed states.
                this.getPttActivity().invalidateOptionsMenu();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so subclass view fields are set before onPttReady fills them.
        this.onPttReady();
    }
}
