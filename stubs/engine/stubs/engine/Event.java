package stubs.engine;

/**
 * Stand-in for the native engine (libpttp): one event as the engine hands it to the event handler.
 * kind is the event class name; obj is its call, message, user or recording; n its int (state,
 * reason, result, count, type), flag its boolean (allowBeeping, profileChanged, status, success).
 */
final class Event extends Native {
    final String kind;
    final Object obj;
    final int n;
    boolean flag = true;
    String remoteUrl = "", fileName = "";
    long uid;
    Object extra;

    Event(String kind, Object obj, int n) {
        this.kind = kind;
        this.obj = obj;
        this.n = n;
    }

    /** A talk burst the engine archived (voice recording on): its parties, file and direction. */
    static final class Recording extends Native {
        final String groupUri, userUri, userName, filePath, remoteUri, remoteName;
        final int direction;

        Recording(String groupUri, Contact user, String filePath, Contact remote, int direction) {
            this.groupUri = groupUri;
            this.userUri = user.uri;
            this.userName = user.name;
            this.filePath = filePath;
            this.remoteUri = remote.uri;
            this.remoteName = remote.name;
            this.direction = direction;
        }
    }
}
