package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;

import app.attachment.AppLog;
import app.audio.PttPreferences;

public class SubMainFragment extends BaseFragment {

    private static final String TAG = "SubMainFragment";
    public PttPreferences preferences;

    public SubMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebug(TAG, "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ')');
        PTTActivity activity = getPttActivity();
        // Only RESULT_OK is handled; any other result is dropped without reaching super, even
        // for unlisted request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Request 0 opens a new MainFragment; nothing is shown when getActivity() returns no
                    // PTTActivity.
                    MainFragment fragment = new MainFragment();
                    PTTActivity parentPtt = (PTTActivity) getActivity();
                    if (parentPtt != null) {
                        parentPtt.showFragment(fragment);
                    }
                    break;
                case 5:
                    if (activity != null) {
                        activity.showLogoutDialog();
                    }
                    break;
                case 13:
                    if (activity != null) {
                        activity.onReady();
                    }
                    break;
                // Other request codes with RESULT_OK go to the parent handling.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(TAG, "SubMainFragment.onCreate()");
        // Preferences are fetched once here, so preferences stays null until onCreate runs.
        preferences = PttPreferences.getInstance(getActivity());
    }

    @Override
    public void onPttReady() {
        super.onPttReady();

        PTTBaseActivity activity = getPttActivity();
        AppLog.logDebug(TAG, "SubMainFragment.onReady(): ptt is: " + (activity != null ? activity.pttService : "null"));

    }

}
