/*
 * Handles a failed send. It clears the sent flag for the given kind, using the same codes as
 * DeleteOnSuccess, and signals the event loop. The row stays stored, so a later pass sends a
 * record of that kind again.
 */
package app.mdm.controller;

import app.attachment.AppLog;

public final class SendFailure implements Runnable {
    public final MdmController controller;
    public final int type;

    @Override
    public final void run() {

        AppLog.logInfo(MdmController.TAG, "send event " + type + " failed");

        // Clear the "sent" flag so the record is sent again.
        switch(this.type) {
            case 0:
                controller.locationSent = false;
                break;
            case 1:
                controller.batterySent = false;
                break;
            case 2:
                controller.powerSent = false;
                break;
            case 3:
                controller.gpsSent = false;
                break;
            case 4:
                controller.connectivitySent = false;
                break;
            // An unknown type changes no flag but still signals the loop.
            default:
                AppLog.logError(MdmController.TAG, "unknown type " + type + " event can't be delete");
        }

        MdmController.Companion.signal();
    }

    public SendFailure(MdmController controller, int type) {
        this.controller = controller;
        this.type = type;
    }
}
