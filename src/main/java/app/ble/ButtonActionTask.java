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
        // Codes are ignored unless classic PTT is enabled and the click handler's enabled
        // flag is set.
        if (owner.bleManager.classicManager.enabled) {
            // Only the first byte is read. An empty array throws ArrayIndexOutOfBoundsException.
            byte action = actionCode[0];
            LogFile.logInfo(owner.bleManager.tag, "action: " + ((int) action));
            ClickEventHandler clickHandler = owner.bleManager.clickHandler;
            if (clickHandler.enabled) {
                // talking works as a latch, so repeated press codes start talking once.
                if ((action == 1 || action == 4 || action == 49) && !clickHandler.talking) {
                    ((PTTService) clickHandler.callback).startTalking();
                    clickHandler.talking = true;
                } else if (action == 0 || (action == 48 && clickHandler.talking)) {
                    ((PTTService) clickHandler.callback).stopTalking();
                    clickHandler.talking = false;
                }
                // knobPressed latches the channel keys: one channel step per press, until code 0
                // clears the latch.
                if (action == 8 && !clickHandler.knobPressed) {
                    clickHandler.knobPressed = true;
                    PTTService pttService = (PTTService) clickHandler.callback;
                    pttService.knobUp(pttService.knobMode);
                } else if (action == 16 && !clickHandler.knobPressed) {
                    clickHandler.knobPressed = true;
                    PTTService pttService = (PTTService) clickHandler.callback;
                    pttService.knobDown(pttService.knobMode);
                } else if (action == 0 && clickHandler.knobPressed) {
                    clickHandler.knobPressed = false;
                }
                // sosPressed latches SOS to one event per press. Code 0 clears all three latches.
                if (action == 2 && !clickHandler.sosPressed) {
                    clickHandler.sosPressed = true;
                    ((PTTService) clickHandler.callback).getClass();
                    EventBus.getDefault().post(new PttSosButtonReceiver.SosButtonEvent());
                } else if (action == 0 && clickHandler.sosPressed) {
                    clickHandler.sosPressed = false;
                }
            }
        }
    }

    public ButtonActionTask(BleManager.NotifyHandler owner, byte[] actionCode) {
        this.owner = owner;
        this.actionCode = actionCode;
    }
}
