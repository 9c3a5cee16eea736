package app.audio;

/**
 * The audio side the native pttp module is built with and keeps as its owner. PttAudio is the
 * implementation; pttp reads its recorder when the engine asks for samples.
 */
public interface AudioController {
}
