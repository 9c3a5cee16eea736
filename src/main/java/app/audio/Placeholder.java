package app.audio;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpGroup;

/**
 * The group repository: answers from the engine's group list, through the running service.
 */
public final class Placeholder {

    public PttpGroup getGroupByUri(String groupUri) {
        return DornefenPushToTalk.instance.getPttService().getGroup(groupUri);
    }

    public boolean groupExist(String groupUri) {
        return DornefenPushToTalk.instance.getPttService().hasGroup(groupUri);
    }
}
