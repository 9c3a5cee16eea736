package com.dornefen.ptt;

/**
 * Proxy of a media message: a file sent through the content server, with its transfer state.
 */
public class PttpMediaMessage extends PttpMessage {
    public PttpMediaMessage(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
    }

    public String getMimeType() {
        return PttpModuleJNI.PttpMediaMessage_getMimeType(swigCPtr, this);
    }

    /**
     * Path of the media file on the device, empty until it is stored.
     */
    public String getLocalUri() {
        return PttpModuleJNI.PttpMediaMessage_getLocalUri(swigCPtr, this);
    }

    /**
     * Address of the media on the content server.
     */
    public String getRemoteUri() {
        return PttpModuleJNI.PttpMediaMessage_getRemoteUri(swigCPtr, this);
    }

    public String localThumbnailUrl() {
        return PttpModuleJNI.PttpMediaMessage_localThumbnailUrl(swigCPtr, this);
    }

    public String remoteThumbnailUrl() {
        return PttpModuleJNI.PttpMediaMessage_remoteThumbnailUrl(swigCPtr, this);
    }

    public boolean isTransfering() {
        return PttpModuleJNI.PttpMediaMessage_isTransfering(swigCPtr, this);
    }

    public boolean isEncoding() {
        return PttpModuleJNI.PttpMediaMessage_isEncoding(swigCPtr, this);
    }

    public boolean isTransferFailed() {
        return PttpModuleJNI.PttpMediaMessage_isTransferFailed(swigCPtr, this);
    }

    public boolean isEncodeFailed() {
        return PttpModuleJNI.PttpMediaMessage_isEncodeFailed(swigCPtr, this);
    }

    public int progress() {
        return PttpModuleJNI.PttpMediaMessage_progress(swigCPtr, this);
    }

    public String getFilePath() {
        return getLocalUri();
    }

    public String getLocalUrl() {
        return getLocalUri();
    }

    public String getImageUrl() {
        return getRemoteUri();
    }
}
