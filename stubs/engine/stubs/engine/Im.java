package stubs.engine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the native engine (libpttp): the instant messaging service and its message store,
 * by conversation. Sending needs the registration; media go through the content server (setting
 * 30), which takes a copy of the file and hands over a thumbnail of a video or other file;
 * fetching copies it into the folder the app gives.
 */
final class Im extends Native {
    static Im instance = new Im();

    final List<Msg> store = new ArrayList<>();

    static synchronized Im get() {
        return instance;
    }

    static void reset() {
        instance = new Im();
    }

    synchronized List<Msg> where(String key) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : store) if (key == null || m.key().equals(key)) out.add(m);
        return out;
    }

    synchronized void add(Msg m) {
        if (!store.contains(m)) store.add(m);
    }

    synchronized void update(Msg m) {
        for (int i = 0; i < store.size(); i++) if (store.get(i).id.equals(m.id)) store.set(i, m);
    }

    synchronized void delete(String key, Msg one) {
        store.removeIf(m -> one != null ? m == one : key == null || m.key().equals(key));
    }

    void send(Msg m) {
        m.outgoing = true;
        m.read = true;
        add(m);
        if (!Sip.get().connected()) {
            fail(m);
            return;
        }
        m.status = 1;
        Engine.emit("PttpMessagePendingEvent", m, 0);
        if (m.kind == 5) {
            String server = Settings.str(Settings.get().value(30));
            m.transferring = true;
            Engine.emit("PttpMessageUpdatedEvent", m, 0);
            m.transferring = false;
            File dir = server.isEmpty() ? null : new File(System.getProperty("java.io.tmpdir"), "pttp-content");
            File copy = dir == null ? null : new File(dir, m.id + "-" + new File(m.filePath).getName());
            if (copy == null || !dir.mkdirs() && !dir.isDirectory() || !copyFile(new File(m.filePath), copy)) {
                m.transferFailed = true;
                fail(m);
                return;
            }
            m.progress = 100;
            m.remoteUri = copy.getPath();
            m.remoteThumb = thumbnail(m);
            Engine.emit("PttpMessageUpdatedEvent", m, 0);
        }
        m.status = 2;
        Engine.emit("PttpMessageSentEvent", m, 0);
    }

    private void fail(Msg m) {
        m.status = 3;
        Engine.emit("PttpMessageErrorEvent", m, 0);
    }

    void receive(Msg m) {
        m.status = 2;
        if (m.kind == 5) m.remoteThumb = thumbnail(m);
        add(m);
        Engine.emit("PttpMessageReceivedEvent", m, 0);
    }

    void fetch(Msg m, String dir) {
        File to = new File(dir, m.fileName.isEmpty() ? new File(m.remoteUri).getName() : m.fileName);
        m.transferFailed = !copyFile(new File(m.remoteUri), to);
        m.progress = m.transferFailed ? 0 : 100;
        if (!m.transferFailed) m.localUri = to.getPath();
        Engine.emit("PttpMessageUpdatedEvent", m, 0);
    }

    /** One head per conversation, newest conversation first. */
    synchronized List<Msg> heads() {
        Map<String, Msg> last = new LinkedHashMap<>();
        for (Msg m : store) {
            last.remove(m.key());
            last.put(m.key(), m);
        }
        List<Msg> out = new ArrayList<>();
        for (Msg m : last.values()) out.add(0, Msg.head(m));
        return out;
    }

    synchronized int unread(String key) {
        int n = 0;
        for (Msg m : where(key)) if (!m.outgoing && !m.read) n++;
        return n;
    }

    /**
     * The content server's thumbnail of a medium that is not an image, beside the copies: it decodes no video,
     * so the thumbnail is a plain grey frame. "" for an image (the image is its own thumbnail) or a failed write.
     */
    private static String thumbnail(Msg m) {
        if (m.mime.startsWith("image/")) return "";
        File f = new File(new File(System.getProperty("java.io.tmpdir"), "pttp-content"), m.id + "-thumbnail.png");
        BufferedImage frame = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(0x606060));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        try {
            f.getParentFile().mkdirs();
            return ImageIO.write(frame, "png", f) ? f.getPath() : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean copyFile(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
