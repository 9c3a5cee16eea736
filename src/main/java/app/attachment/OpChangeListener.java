package app.attachment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dornefen.ptt.PTTActivity;

/**
 * Watches the overlay app-op while the user is in the overlay settings. Once the app may draw
 * overlays, the watch ends and the PTT screen is brought back to the front.
 */
public class OpChangeListener implements AppOpsManager.OnOpChangedListener {
    private final PermissionsHelper owner;

    public OpChangeListener(PermissionsHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        Context context = owner.getActivity().getApplicationContext();
        if (!Settings.canDrawOverlays(context)) {
            return;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        manager.stopWatchingMode(this);
        owner.setOpChangedListener(null);
        Intent intent = new Intent(context, PTTActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
