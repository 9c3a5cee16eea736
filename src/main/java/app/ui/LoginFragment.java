package app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.LogFile;
import app.audio.PttPreferences;

import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

/**
 * The login screen: user name and password, saved to the preferences and used to connect. While
 * connecting a cancelable progress dialog is up; the engine's reconnect countdown shows as a
 * second dialog. A successful directory sync switches to the main screen.
 */
public class LoginFragment extends BaseFragment {
    /**
     * Set while an About screen opened from here is being added; ResetFlagRunnable clears it.
     */
    public boolean pendingLogin = false;
    public EditText userView;
    public EditText passwordView;
    public ReconnectCountdownHost reconnectCountdown;

    /**
     * Cancelling the connect progress dialog ends the connection attempt (FragmentCancelListener).
     */
    public static final class ConnectProgressDialog {
        public final LoginFragment loginFragment;

        public ConnectProgressDialog(LoginFragment loginFragment) {
            this.loginFragment = loginFragment;
        }
    }

    /**
     * The engine's reconnect countdown: progress 0 to 10 until the next attempt. Cancelling it
     * stops reconnecting (ReconnectCancelListener).
     */
    public static final class ReconnectCountdownHost {
        public final LoginFragment loginFragment;
        public final ProgressDialog dialog;

        public ReconnectCountdownHost(LoginFragment loginFragment) {
            this.loginFragment = loginFragment;
            this.dialog = new ProgressDialog(loginFragment.getActivity());
            this.dialog.setTitle(R.string.app_name);
            this.dialog.setMessage(loginFragment.getString(R.string.PTTService_Connecting));
            this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.dialog.setMax(10);
            this.dialog.setCancelable(true);
            this.dialog.setOnCancelListener(new ReconnectCancelListener(this));
        }

        public void setCountdown(int progress) {
            this.dialog.setProgress(progress);
        }
    }

    /**
     * Registered while resumed, like the other screens' receivers.
     */
    public final BroadcastReceiverHelper broadcastReceiver = new BroadcastReceiverHelper() {
        {
            filter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_ON");
            filter.addAction("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_OFF");
        }

        @Override
        public void onIntentReceived(Intent intent) {
            LoginFragment fragment = LoginFragment.this;
            String action = intent.getAction();
            int state = intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0);
            LogFile.logDebug("LoginFragment", "handleBroadcast (): received action " + action);
            if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action)) {
                // A failed registration ends the wait; the service reports the reason.
                if (PttpModuleJNI.PttpSipState_isTerminal(state) && !PttpModuleJNI.PttpSipState_isSuccess(state)) {
                    fragment.progressDialog.dismiss();
                }
            } else if ("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED".equals(action)) {
                if (PttpModuleJNI.PttpXdmState_isSuccess(state)) {
                    fragment.progressDialog.dismiss();
                    // as the activity switches, which builds the drawer (BaseFragment.setMode does not)
                    fragment.applyPendingMode(3);
                }
            } else if ("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_ON".equals(action)) {
                if (!fragment.reconnectCountdown.dialog.isShowing()) {
                    fragment.reconnectCountdown.dialog.show();
                }
                fragment.reconnectCountdown.setCountdown(intent.getIntExtra("com.dornefen.ptt.intent.extra.RECONN_COUNTER_PROGRESS", 0));
            } else if ("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_OFF".equals(action)) {
                fragment.reconnectCountdown.dialog.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogFile.logDebug("LoginFragment", "onCreate()");
        this.layoutId = R.layout.login;
        this.progressDialog.setMessage(getString(R.string.PTTService_Connecting));
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new FragmentCancelListener(new ConnectProgressDialog(this)));
        this.reconnectCountdown = new ReconnectCountdownHost(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PttPreferences preferences = PttPreferences.getInstance(getActivity());
        this.userView = (EditText) view.findViewById(R.id.login_user);
        this.passwordView = (EditText) view.findViewById(R.id.login_password);
        this.userView.setText(preferences.getUserName());
        this.passwordView.setText(preferences.getPassword());
        this.passwordView.setOnEditorActionListener(new EnterKeyListener(this));
        view.findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
        view.findViewById(R.id.login_about).setOnClickListener(new AboutLoginClickListener(this));
        view.findViewById(R.id.login_partner).setOnClickListener(new PartnerClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.broadcastReceiver.registerForActivity(this, "LoginFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        this.broadcastReceiver.unregisterFromActivity(this);
    }

    /**
     * Leaving the screen is no cancel: BaseFragment cancels the progress dialog here, so its
     * cancel listener is taken off first.
     */
    @Override
    public void onDestroy() {
        this.progressDialog.setOnCancelListener(null);
        super.onDestroy();
        this.reconnectCountdown.dialog.dismiss();
    }

    /**
     * An empty user name only shows a hint. Otherwise the credentials are stored and, with the
     * service up, the service changes to this user and connects.
     */
    public void saveCredentialsAndConnect() {
        String user = this.userView.getText().toString().trim();
        String password = this.passwordView.getText().toString();
        if (user.isEmpty()) {
            showSnackBarResId(R.string.Contact_UsernameEmpty);
            return;
        }
        PttPreferences preferences = PttPreferences.getInstance(getActivity());
        preferences.setUserName(user);
        preferences.setPassword(password);
        preferences.commitPreferences();
        if (this.pttService != null) {
            LogFile.logInfo("LoginFragment", "Connecting as " + user);
            this.progressDialog.show();
            this.pttService.changeUser(user, password);
            this.pttService.connect();
        }
    }

    public void cancelConnection() {
        LogFile.logInfo("LoginFragment", "Connection canceled by user");
        if (this.pttService != null) {
            this.pttService.disconnect();
        }
    }
}
