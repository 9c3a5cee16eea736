/*
 * Opens the about screen from the login screen on click, marking it as the login variant through
 * the IS_ABOUT_LOGIN_SCREEN argument. The owner's pendingLogin flag blocks repeat clicks, and a
 * ResetFlagRunnable posted one second later clears it again.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dornefen.ptt.PTTActivity;

import androidx.fragment.app.Fragment;

public final class AboutLoginClickListener implements View.OnClickListener {
    public final LoginFragment owner;

    public AboutLoginClickListener(LoginFragment loginFragment) {
        this.owner = loginFragment;
    }

    @Override
    public final void onClick(View view) {
        LoginFragment loginFragment = this.owner;
        if (!loginFragment.pendingLogin) {
            loginFragment.pendingLogin = true;
            Fragment aboutFragment = new AboutFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_ABOUT_LOGIN_SCREEN", true);
            aboutFragment.setArguments(bundle);
            PTTActivity activity = (PTTActivity) loginFragment.getActivity();
            // With no attached activity the fragment is not shown, but the flag is still set and
            // later reset.
            if (activity != null) {
                activity.addFragment(aboutFragment);
            }
            new Handler().postDelayed(new ResetFlagRunnable(loginFragment), 1000L);
        }
    }
}
