/*
 * Starts a group call for the URI held by the messages fragment. The service's stored group is
 * used when it is present; otherwise a warning is logged and a new group is built from the URI
 * alone.
 */
package app.ui;

import android.view.View;

import app.attachment.LogFile;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpGroup;

public final class GroupClickListener implements View.OnClickListener {
    
    public final MessagesViewerFragment holder;

    public GroupClickListener(MessagesViewerFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        PTTService pttService = holder.pttService;
        String groupUri = holder.groupUri;
        if (!pttService.hasGroup(groupUri)) {
            LogFile.logWarn("PTTService", "Calling Group (" + groupUri + ") which is not in list.");
            pttService.callGroup(new PttpGroup(groupUri));
            return;
        }
        pttService.callGroup(pttService.getGroup(groupUri));
    }
}
