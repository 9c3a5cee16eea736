package app.ble;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttSosButtonReceiver;

import app.attachment.LogFile;
import org.greenrobot.eventbus.EventBus;

/**
 * Applies one button code from a notification to the PTT service.
 */
public final class ButtonActionTask implements Runnable {
    public final BleManager.NotifyHandler owner;
    public final byte[] actionCode;

    @Override
    public final void run() {
        // Codes are ignored unless classic PTT is enabled and the click handler's retryEnabled
        // flag is set.
        if (owner.bleManager.classicManager.enabled) {
            // Only the first byte is read. An empty array throws ArrayIndexOutOfBoundsException.
            byte action = actionCode[0];
            LogFile.logInfo(owner.bleManager.tag, "action: " + ((int) action));
            ClickEventHandler clickHandler = owner.bleManager.clickStream;
            if (clickHandler.retryEnabled) {
                // scanning works as a latch for talking, so repeated press codes start talking
                // once.
                if ((action == 1 || action == 4 || action == 49) && !clickHandler.scanning) {
                    ((PTTService) clickHandler.callback).startTalking();
                    clickHandler.scanning = true;
                } else if (action == 0 || (action == 48 && clickHandler.scanning)) {
                    ((PTTService) clickHandler.callback).stopTalking();
                    clickHandler.scanning = false;
                }
                // connecting latches the channel keys: one channel step per press, until code 0
                // clears the latch.
                if (action == 8 && !clickHandler.connecting) {
                    clickHandler.connecting = true;
                    PTTService pttService = (PTTService) clickHandler.callback;
                    pttService.knobUp(pttService.knobMode);
                } else if (action == 16 && !clickHandler.connecting) {
                    clickHandler.connecting = true;
                    PTTService pttService2 = (PTTService) clickHandler.callback;
                    pttService2.knobDown(pttService2.knobMode);
                } else if (action == 0 && clickHandler.connecting) {
                    clickHandler.connecting = false;
                }
                // connected latches SOS to one event per press. Code 0 clears all three latches.
                if (action == 2 && !clickHandler.connected) {
                    clickHandler.connected = true;
                    ((PTTService) clickHandler.callback).getClass();
                    EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
                } else if (action == 0 && clickHandler.connected) {
                    clickHandler.connected = false;
                }
            }
        }
    }

    public ButtonActionTask(BleManager.NotifyHandler owner, byte[] actionCode) {
        this.owner = owner;
        this.actionCode = actionCode;
    }
}
