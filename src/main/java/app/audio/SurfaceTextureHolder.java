package app.audio;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The decoder's output surface: a SurfaceTexture over the renderer's external texture. Each frame
 * the decoder renders sets frameAvailable under frameSyncObject, where VideoTranscoder waits for
 * it before drawing. It must be made while the encoder's EGL context is current.
 */
@TargetApi(18)
public class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    public final Object frameSyncObject = new Object();
    public boolean frameAvailable;

    public TextureRenderer renderer;
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public SurfaceTextureHolder() {
        renderer = new TextureRenderer();
        surfaceTexture = new SurfaceTexture(renderer.textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameSyncObject) {
            frameAvailable = true;
            frameSyncObject.notifyAll();
        }
    }
}
