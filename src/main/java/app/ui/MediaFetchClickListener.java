/*
 * On click, asks instant messaging to fetch one media message by calling the native
 * PttpIm_fetchMedia with the service's PttpIm and the videos directory of the adapter's context.
 */
package app.ui;

import android.view.View;

import app.audio.PttUtils;

import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpModuleJNI;

public final class MediaFetchClickListener implements View.OnClickListener {
    public final PttpMediaMessage media;
    public final MessagesViewerFragment.MessageAdapter.MessageItemVisitor holder;

    @Override
    public final void onClick(View view) {
        PttpIm im = this.holder.adapter.fragment.pttService.getInstantMessaging();
        PttpMediaMessage message = this.media;
        // Each Java object travels with its raw native pointer; a null message sends pointer 0L.
        PttpModuleJNI.PttpIm_fetchMedia(im.swigCPtr, im, message == null ? 0L : message.swigCPtr, message, PttUtils.getVideosDir(this.holder.adapter.getContext()));
    }

    public MediaFetchClickListener(MessagesViewerFragment.MessageAdapter.MessageItemVisitor holder, PttpMediaMessage media) {
        this.holder = holder;
        this.media = media;
    }
}
