/*
 * Only logs, under the BleManager tag reached through the session's owner chain, when it runs, and
 * changes no state.
 */
package app.ble;

import app.attachment.LogFile;
import io.reactivex.functions.Action;

// completion action of the bt le descriptor write
public final class DescriptorWriter implements Action {
    public final NotificationSetup session;

    public DescriptorWriter(NotificationSetup session) {
        this.session = session;
    }

    @Override
    public final void run() {
        LogFile.logInfo(session.owner.owner.bleManager.tag, "write descriptor bt le finished");
    }
}
