package stubs.engine;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the native engine (libpttp): an instant message. kind 0 text, 2 callback request,
 * 3 group advert, 5 media, 6 audio; status 0 new, 1 pending, 2 sent/received, 3 failed. peer is
 * the other user (sender of an incoming message, addressee of an outgoing one), group the group
 * conversation, if any. A conversation head (PttpIm_getLastMessages) points at the last message
 * of its conversation through of, and has the conversation kind as type: 1 user, 2 group,
 * 3 server.
 */
final class Msg extends Native {
    static final String[] VISIT = {"PttpTextMessage", "", "PttpCallbackRequest", "PttpGroupAdvert", "", "PttpMediaMessage", "PttpAudioMessage"};

    final int kind;
    final String id;
    Contact peer, group, advertised;
    boolean outgoing, read, server, transferring, transferFailed;
    int status, progress;
    long time = System.currentTimeMillis();
    String text = "", filePath = "", fileName = "", description = "", mime = "";
    String localUri = "", remoteUri = "", localThumb = "", remoteThumb = "";
    Msg of;

    Msg(int kind, Contact peer, Contact group, boolean outgoing) {
        this.kind = kind;
        this.id = "msg-" + ptr;
        this.peer = peer;
        this.group = group;
        this.outgoing = outgoing;
    }

    /** The head of the conversation whose last message is last. */
    static Msg head(Msg last) {
        Msg h = new Msg(last.kind, last.peer, last.group, last.outgoing);
        h.of = last;
        return h;
    }

    String key() {
        return server ? "server" : group != null ? group.uri : peer.uri;
    }

    int type() {
        return of == null ? kind : of.server ? 3 : of.group != null ? 2 : 1;
    }

    String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    String date() {
        return new SimpleDateFormat("MMM d, hh:mm:ss").format(new Date(time));
    }
}
