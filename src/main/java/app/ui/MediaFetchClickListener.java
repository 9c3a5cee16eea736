package app.ui;

import android.view.View;

import app.audio.PttUtils;

import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpModuleJNI;

public final class MediaFetchClickListener implements View.OnClickListener {
    public final PttpMediaMessage media;
    public final ContactsFragment.ContactsSection.ContactsItemHost holder;

    @Override
    public final void onClick(View view) {
        PttpIm im = this.holder.section.fragment.pttService.getIm();
        PttpMediaMessage message = this.media;
        PttpModuleJNI.PttpIm_fetchMedia(im.cPtr, im, message == null ? 0L : message.cPtr, message, PttUtils.getVideosDir(this.holder.section.getContext()));
    }

    public MediaFetchClickListener(ContactsFragment.ContactsSection.ContactsItemHost holder, PttpMediaMessage media) {
        this.holder = holder;
        this.media = media;
    }
}
