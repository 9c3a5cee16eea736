package stubs.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native engine (libpttp): one PTT session. type 0/1/4 group, 2 private,
 * 3 talk to many. state 0 unknown, 2 inactive, 4 ringing, 5 connecting, 6 I talk, 7 connected
 * (idle), 8 a peer talks, 9 denied, 10 failed; reason indexes the state reasons (1 floor taken,
 * 5 preempted). urgency 0 normal, 1 prioritary, 2 emergency. Times in seconds.
 */
final class Call extends Native {
    static final String[] URGENCY = {"Normal", "Prioritary", "Emergency"};

    final String id;
    final int type;
    final boolean incoming;
    final Contact contact, inviting;
    final List<Contact> members;
    final List<String> unheard = new ArrayList<>();
    int state, reason, urgency;
    boolean answered;
    /** The user's own floor request stands (pending, granted, denied or revoked) until talk stop. */
    boolean asked;
    Contact talker = new Contact("", "", false);
    String uiName = "";
    long start, end, activity;
    short[] audio = new short[0];
    int played;

    Call(String id, int type, boolean incoming, Contact contact, Contact inviting, List<Contact> members) {
        this.id = id;
        this.type = type;
        this.incoming = incoming;
        this.contact = contact;
        this.inviting = inviting;
        this.members = members;
    }

    String name() {
        return !uiName.isEmpty() ? uiName : contact.displayName();
    }

    String groupId() {
        return contact.group ? contact.uri : "";
    }

    long duration() {
        return start == 0 ? 0 : (end != 0 ? end : now()) - start;
    }

    long elapsed() {
        return activity == 0 ? -1 : now() - activity;
    }

    void queueAudio(short[] samples) {
        short[] all = new short[audio.length - played + samples.length];
        System.arraycopy(audio, played, all, 0, audio.length - played);
        System.arraycopy(samples, 0, all, audio.length - played, samples.length);
        audio = all;
        played = 0;
    }

    /** Copies up to frames received samples into buffer; returns how many. */
    int readAudio(int frames, short[] buffer) {
        int n = Math.min(Math.min(frames, buffer.length), audio.length - played);
        System.arraycopy(audio, played, buffer, 0, n);
        played += n;
        return n;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
