/*
 * Robolectric shadow that stands in for pttp's own native methods in tests, keeping the network
 * and audio options of one engine instance in its fields. The range-checked setters return 1 when
 * they store the value and 0 when they refuse it. The voice-recording switch and the archive
 * folder go to the shared session manager (Sessions), and so do floor presses and releases. Audio
 * reads and resets look up the call whose id or URI matches the port name.
 */
package stubs.engine;

import com.dornefen.ptt.pttp;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpttp): pttp's own native methods. The engine instance keeps
 * the network and audio options set on it; floor requests go to the session manager, received
 * audio is read from the call named by the port.
 */
@Implements(pttp.class)
public class ShadowPttp {
    static final int MTU_DEFAULT = 1500;

    int t1, t101, t104, t201, t203, tbcp, tbcpVersion, transport, port, jitter, codec;
    int mtu = MTU_DEFAULT, mss = MTU_DEFAULT - 40;
    boolean natDetection;

    private static int ok(boolean valid) { return valid ? 1 : 0; }
    @Implementation protected static void pttp_init_settings_path(String path) { Settings.get().load(path); }

    @Implementation
    protected static int pttp_init(Object pttp_ext, String event_name, String recorder_name) {
        Engine.ext = pttp_ext;
        Engine.eventName = event_name;
        Engine.recordName = recorder_name;
        return 1;
    }

    @Implementation
    protected static int pttp_deinit() {
        Engine.ext = null;
        Engine.handler = null;
        return 1;
    }

    @Implementation protected static int pttp_get_mtu_default() { return MTU_DEFAULT; }

    /** The TCP segment that fits the default MTU (IP and TCP headers take 40 bytes). */
    @Implementation protected static int pttp_get_mss_default() { return MTU_DEFAULT - 40; }
    @Implementation protected long pttp_new() { return Engine.put(this); }
    @Implementation protected int pttp_free(long handle) { return ok(Engine.HEAP.remove(handle) == this); }
    @Implementation protected int pttp_talk_request(long handle) { return Sessions.get().requestFloor(); }
    @Implementation protected int pttp_talk_stop(long handle) { return Sessions.get().releaseFloor(); }

    @Implementation
    protected int pttp_audio_get(long handle, String port_name, int frame_count, short[] buffer) {
        Call c = Sessions.get().find(port_name);
        return c == null ? 0 : c.readAudio(frame_count, buffer);
    }

    @Implementation
    protected void pttp_audio_reset(long handle, String port_name) {
        Call c = Sessions.get().find(port_name);
        if (c != null) c.played = c.audio.length;
    }

    @Implementation
    protected int pttp_set_timers(long handle, int tbcp_timer_t1, int tbcp_timer_t101, int tbcp_timer_t104, int tbcp_timer_t201, int tbcp_timer_t203) {
        if (Math.min(Math.min(tbcp_timer_t1, tbcp_timer_t101), Math.min(Math.min(tbcp_timer_t104, tbcp_timer_t201), tbcp_timer_t203)) <= 0) return 0;
        t1 = tbcp_timer_t1;
        t101 = tbcp_timer_t101;
        t104 = tbcp_timer_t104;
        t201 = tbcp_timer_t201;
        t203 = tbcp_timer_t203;
        return 1;
    }

    @Implementation
    protected int pttp_set_nat_detection(long handle, boolean active) {
        natDetection = active;
        return 1;
    }

    @Implementation
    protected int pttp_set_voice_recording(long handle, boolean active) {
        Sessions.get().recording = active;
        return 1;
    }

    @Implementation
    protected int pttp_set_tbcp_settings(long handle, int tbcp, int tbcp_version) {
        if (tbcp < 0 || tbcp_version < 0) return 0;
        this.tbcp = tbcp;
        tbcpVersion = tbcp_version;
        return 1;
    }

    /** 0 UDP, 1 TCP, 2 TLS. */
    @Implementation
    protected int pttp_set_sip_transport(long handle, int sip_transport) {
        if (sip_transport < 0 || sip_transport > 2) return 0;
        transport = sip_transport;
        return 1;
    }

    /** 0 lets the engine pick a port. */
    @Implementation
    protected int pttp_set_sip_port(long handle, int port) {
        if (port < 0 || port > 65535) return 0;
        this.port = port;
        return 1;
    }

    @Implementation
    protected int pttp_set_voice_archive_dir(long handle, String dir) {
        File d = new File(dir);
        if (!d.isDirectory() && !d.mkdirs()) return 0;
        Sessions.get().archiveDir = dir;
        return 1;
    }

    @Implementation
    protected int pttp_set_jitter(long handle, int jitter) {
        if (jitter < 0) return 0;
        this.jitter = jitter;
        return 1;
    }

    /** From the IPv4 minimum (576) to Ethernet's 1500. */
    @Implementation
    protected int pttp_set_mtu(long handle, int mtu) {
        if (mtu < 576 || mtu > MTU_DEFAULT) return 0;
        this.mtu = mtu;
        return 1;
    }

    @Implementation
    protected int pttp_set_mss(long handle, int mss) {
        if (mss < 536 || mss > mtu - 40) return 0;
        this.mss = mss;
        return 1;
    }

    @Implementation
    protected int pttp_set_codec(long handle, int codec) {
        if (codec < 0) return 0;
        this.codec = codec;
        return 1;
    }
}
