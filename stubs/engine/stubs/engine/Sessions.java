package stubs.engine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine (libpttp): the session manager. Starts private, ad-hoc and group
 * calls, rings incoming ones, arbitrates the floor (request, grant, deny, release, idle, revoke)
 * and, with voice recording on, archives each talk burst in the archive folder as a WAV file
 * (16-bit PCM, mono, 8000 Hz, the app's audio format), which a media player reads.
 */
final class Sessions extends Native {
    static final int SAMPLES = 160;
    static final int RATE = 8000;
    static Sessions instance = new Sessions();

    final List<Call> calls = new ArrayList<>();
    Call active;
    Contact saved;
    int seq;
    boolean recording;
    String archiveDir;
    List<short[]> spoken = new ArrayList<>();

    static synchronized Sessions get() {
        return instance;
    }

    static void reset() {
        instance = new Sessions();
    }

    synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    synchronized Call find(String idOrUri) {
        for (Call c : calls) if (c.id.equals(idOrUri) || c.contact.uri.equals(idOrUri)) return c;
        return null;
    }

    /** A private call for one user, a talk-to-many call for several. */
    void addUsers(List<Contact> users) {
        if (users.isEmpty()) return;
        Contact to = users.size() == 1 ? users.get(0) : new Contact("", "", true);
        if (users.size() > 1) to.members = new ArrayList<>(users);
        call(to, users.size() == 1 ? 2 : 3, users);
    }

    void addGroup(Contact group) {
        Contact g = Directory.get().find(group.uri);
        g = g != null ? g : group;
        call(g, callType(g), g.members);
    }

    /** Call type of a group: 3 for a one-to-many group, else 0 for a chat group, 1 for another. */
    static int callType(Contact g) {
        return g.hasFlag(1) ? 3 : g.type == 0 ? 0 : 1;
    }

    private void call(Contact to, int type, List<Contact> members) {
        if (!Sip.get().connected()) return;
        Call c = !to.uri.isEmpty() ? find(to.uri) : null;
        if (c != null) {
            select(c);
            return;
        }
        synchronized (this) {
            c = new Call("call-" + (++seq), type, false, to, Directory.me(), new ArrayList<>(members));
            calls.add(c);
        }
        c.state = 5;
        Engine.emit("PttpCallOutgoingEvent", c, 0);
        establish(c);
    }

    /**
     * An incoming call, as the Calls settings have it: answered at once with auto-answer (1) on,
     * else ringing with incoming calls (3) accepted, else refused (it never reaches the app).
     */
    Call ring(Contact from, Contact group) {
        Call c;
        boolean auto = Settings.bool(Settings.get().value(1));
        synchronized (this) {
            List<Contact> members = group != null ? new ArrayList<>(group.members) : new ArrayList<>(Collections.singletonList(from));
            c = new Call("call-" + (++seq), group != null ? callType(group) : 2,
                    true, group != null ? group : from, from, members);
            c.state = 4;
            if (!auto && !Settings.bool(Settings.get().value(3))) {
                c.state = 2;
                return c;
            }
            calls.add(c);
        }
        if (auto) {
            c.answered = true;
            establish(c);
        } else {
            Engine.emit("PttpCallIncomingEvent", c, 0);
        }
        return c;
    }

    /** 0 accepts, 1 rejects. */
    void answer(Call c, int answer) {
        if (c.answered || !calls().contains(c)) return;
        c.answered = true;
        if (answer == 0) establish(c);
        else end(c, 2);
    }

    private void establish(Call c) {
        c.state = 7;
        c.start = Call.now();
        Engine.emit("PttpCallEstablishedEvent", c, 0);
        select(c);
    }

    void select(Call c) {
        synchronized (this) {
            active = c;
        }
        Engine.emit("PttpActiveCallEvent", c, 0);
    }

    /** Ended-call reasons: 0 ended, 2 rejected, 9 network error. */
    void end(Call c, int reason) {
        Call next;
        synchronized (this) {
            if (!calls.remove(c)) return;
            next = active == c ? (calls.isEmpty() ? null : calls.get(0)) : null;
            if (active == c) active = null;
        }
        if (c.state == 6) stopRecording(c);
        c.state = 2;
        c.end = Call.now();
        Engine.emit("PttpCallEndedEvent", c, reason);
        if (next != null) select(next);
    }

    void dropAll(int reason) {
        synchronized (this) {
            saved = reason == 9 && active != null ? active.contact : null;
        }
        for (Call c : calls()) end(c, reason);
    }

    static void rejoinSaved() {
        Contact s = get().saved;
        get().saved = null;
        if (s == null) return;
        if (s.group && !s.uri.isEmpty()) get().addGroup(s);
        else get().addUsers(s.group ? s.members : Collections.singletonList(s));
    }

    /** The user presses PTT: 1 when the request went out (granted or denied), 0 without a call. */
    int requestFloor() {
        Call c = active;
        if (c == null || !Sip.get().connected() || c.state < 6) return 0;
        c.activity = Call.now();
        c.asked = true;
        if (c.state == 8 || c.state == 9) {
            c.state = 9;
            c.reason = 1;
            Engine.emit("PttpTalkburstDeniedEvent", c, 0);
            return 1;
        }
        c.state = 6;
        c.reason = 0;
        c.talker = Directory.me();
        Engine.emit("PttpTalkburstGrantedEvent", c, 0);
        spoken = new ArrayList<>();
        spoken.add(Engine.record(0, SAMPLES));
        return 1;
    }

    /** The user releases PTT: 1 when the user's own request stood (the floor held, or a request denied or revoked). */
    int releaseFloor() {
        Call c = null;
        for (Call x : calls()) if (x.asked) c = x;
        if (c == null) return 0;
        c.asked = false;
        if (c.state == 9) c.state = 8;
        if (c.state != 6) return 1;
        stopRecording(c);
        idle(c);
        return 1;
    }

    private void stopRecording(Call c) {
        spoken.add(Engine.record(2, SAMPLES));
        archive(c, Directory.me(), spoken, 0);
    }

    void idle(Call c) {
        c.state = 7;
        c.activity = Call.now();
        Engine.emit("PttpTalkburstIdleEvent", c, 0);
    }

    /**
     * A peer takes the floor; its audio is played on the port named after the call id. With
     * "switch to the talking call" (setting 64) on, that call becomes the active one.
     */
    boolean peerTalks(Call c, Contact talker, short[] samples) {
        if (c.state == 6 || c.state == 4) return false;
        if (active != c && Settings.bool(Settings.get().value(64))) select(c);
        c.state = 8;
        c.talker = talker;
        c.activity = Call.now();
        c.queueAudio(samples);
        Engine.emit("PttpTalkburstTakenEvent", c, 0);
        Engine.emit("PttpAudioPlayEvent", c, 0);
        return true;
    }

    void peerStops(Call c) {
        if (c.state != 8 && c.state != 9) return;
        short[] heard = java.util.Arrays.copyOf(c.audio, c.audio.length);
        idle(c);
        String path = archive(c, c.talker, Collections.singletonList(heard), 1);
        if (path != null) c.unheard.add(path);
    }

    /** A higher priority talker takes the floor from the user. */
    void revoke(Call c, Contact talker, short[] samples) {
        if (c.state != 6) return;
        stopRecording(c);
        c.state = 9;
        c.reason = 5;
        Engine.emit("PttpTalkburstRevokedEvent", c, 0);
        peerTalks(c, talker, samples);
    }

    private String archive(Call c, Contact talker, List<short[]> chunks, int direction) {
        if (!recording || archiveDir == null) return null;
        File f = new File(archiveDir, c.id + "-" + System.nanoTime() + ".wav");
        int bytes = 0;
        for (short[] chunk : chunks) bytes += 2 * chunk.length;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // RIFF/WAVE header, little-endian: PCM (1), mono, 8000 Hz, 16000 bytes/s, 2-byte frames of 16 bits
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            for (int v : new int[] {16, 1 | 1 << 16, RATE, 2 * RATE, 2 | 16 << 16}) out.writeInt(Integer.reverseBytes(v));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            for (short[] chunk : chunks) for (short s : chunk) out.writeShort(Short.reverseBytes(s));
        } catch (IOException e) {
            throw new IllegalStateException("cannot archive " + f, e);
        }
        Contact remote = c.contact.group ? talker : c.contact;
        Event e = new Event("PttpVoiceRecorderReceivedEvent", new Event.Recording(c.groupId(), talker, f.getPath(), remote, direction), 0);
        Engine.emit(e);
        return f.getPath();
    }
}
