/*
 * Turns broadcasts with the vendor key-event action into app events on the default EventBus.
 * onReceive logs every intent and then branches on the key code extra. One code posts an SOS
 * event, one posts PTT down or up events that carry the default button, and two post channel knob
 * up or down events. Except for the PTT code, only the down action posts anything. Nothing arrives
 * until register() is called with a context.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.AppLog;

import com.dornefen.ptt.PttChannelKnobReceiverDown;
import com.dornefen.ptt.PttChannelKnobReceiverUp;
import com.dornefen.ptt.PttSosButtonReceiver;

import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;

public final class KeyEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is dropped without logging.
        if (context != null && intent != null) {
            String model = Build.MODEL;
            String action = intent.getAction();
            String intentText = intent.toString();
            String format = String.format("onReceive model: %s  action: %s intent: %s", Arrays.copyOf(new Object[]{model, action, intentText}, 3));
            AppLog.logInfo("PttF2Receiver", format);
            // Other actions are only logged; a missing key code reads as 0 and matches no branch.
            if ("com.lolaage.keyEvent".equals(intent.getAction())) {
                int intExtra = intent.getIntExtra("com.lolaage.keyEvent.keyCode", 0);
                // Code 292 posts SOS, 313 drives the PTT button, 316 posts channel knob up and 317
                // posts channel down; the nested tests check them in that order.
                if (intExtra != 292) {
                    if (intExtra != 313) {
                        if (intExtra != 316) {
                            if (intExtra == 317) {
                                if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == 0) {
                                    EventBus.getDefault().post(new PttChannelKnobReceiverDown.ChannelDownEvent());
                                }
                            }
                        } else if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == 0) {
                            EventBus.getDefault().post(new PttChannelKnobReceiverUp.ChannelKnobUpEvent());
                        }
                    } else {
                        // The single-press preference is copied onto the default button on every
                        // press and release, so a changed setting applies from the next key event.
                        PttButton pttButton = ButtonRegistry.getDefaultButton();
                        PttPreferences instance = PttPreferences.getInstance(context);
                        Boolean pttSinglePress = instance.getPttSinglePress();
                        pttButton.singlePressMode = pttSinglePress;
                        // action 0 is the key going down, anything else is the key going up
                        if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == 0) {
                            EventBus.getDefault().post(new PttButton.DownEvent(pttButton));
                        } else {
                            EventBus.getDefault().post(new PttButton.UpEvent(pttButton));
                        }
                    }
                } else if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == 0) {
                    EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
                }
            }
        }
    }

    public final void register(Context appContext) {
        appContext.registerReceiver(this, new IntentFilter("com.lolaage.keyEvent"));
    }
}
