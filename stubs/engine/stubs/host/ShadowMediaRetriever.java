package stubs.host;

import android.media.MediaMetadataRetriever;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Stand-in for a part of the host (Android) that Robolectric leaves out: the device's media retriever reads the
 * duration of a WAV file (RIFF/WAVE, as the engine archives talk bursts) from its header, where Robolectric's
 * knows only the metadata it has been told of. Other files keep Robolectric's behaviour.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        long millis = path == null ? -1 : wavMillis(path);
        if (millis >= 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        super.setDataSource(path);
    }

    /** The duration of a WAV file: its data chunk's size over the fmt chunk's bytes per second; -1 for another file. */
    private static long wavMillis(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] id = new byte[4];
            in.readFully(id);
            in.skipBytes(4);
            byte[] wave = new byte[4];
            in.readFully(wave);
            if (!"RIFF".equals(new String(id, "US-ASCII")) || !"WAVE".equals(new String(wave, "US-ASCII"))) return -1;
            long byteRate = 0;
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("data")) return byteRate > 0 ? (size & 0xffffffffL) * 1000 / byteRate : -1;
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    size -= 12;
                }
                in.skipBytes(size + (size & 1));
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
