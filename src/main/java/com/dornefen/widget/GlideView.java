/*
 * Compound view showing a Glide-loaded bitmap under overlays for indeterminate and determinate
 * progress, error, download and play, chosen through setState. A fixedSize XML attribute picks one
 * of two layouts at construction. When a load succeeds and a MediaViewBinding listener is set, the
 * bitmap is saved to a local file. Its path is written onto the media message through JNI, the
 * message is updated in instant messaging, and the holder redraws the media view. setState acts as
 * a small state machine: most targets apply from any state, but IMAGE_DOWNLOADING applies only
 * from INITIAL and IMAGE_DOWNLOADED only from IMAGE_DOWNLOADING.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.audio.ThemeAttrs;
import app.ui.MediaViewBinding;
import app.ui.MessagesViewerFragment;
import app.attachment.AppLog;
import app.attachment.AttachmentFiles;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

/**
 * Image holder with overlays for progress, error, download and play. Its onResourceReady forwards
 * a loaded resource to onBitmapLoaded, and its onLoadFailed switches the view to ERROR.
 */
public class GlideView extends RelativeLayout implements RequestListener<Bitmap> {

    public ImageView image;
    public ImageView errorView;

    public Context context;

    public ImageView downloadView;
    public ImageView playView;
    public ProgressBar indeterminateBar;
    public ProgressBar progressBar;
    /**
     * Set by loadImage, which setImageUrl calls with null. setImage leaves it unchanged, so an
     * earlier listener still receives setImage's results.
     */
    public Callback listener = null;
    public State state = State.INITIAL;
    /**
     * Read by setState(VIDEO_DOWNLOADING) to choose between the determinate and the indeterminate
     * bar.
     */
    public int progress = 0;

    public boolean fixedSize = Boolean.FALSE;

    public enum State {
        INITIAL,
        IMAGE_DOWNLOADING,
        IMAGE_DOWNLOADED,
        VIDEO_PENDING,
        VIDEO_DOWNLOADING,
        VIDEO_DOWNLOADED,
        ERROR
    }

    public GlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of ThemeAttrs.glideViewAttrs, defaulting to false, picks the layout before
        // anything is inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrs.glideViewAttrs);
        fixedSize = a.getBoolean(0, Boolean.FALSE);
        a.recycle();

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (fixedSize)
            inflater.inflate(R.layout.glide_view_fixed_size, this, true);
        else
            inflater.inflate(R.layout.glide_view, this, true);

        image = (ImageView) findViewById(R.id.image1);
        errorView = (ImageView) findViewById(R.id.error1);
        // Error and both progress bars start hidden. Download and play keep whatever visibility
        // the layout gives them until setState runs.
        errorView.setVisibility(View.GONE);

        downloadView = (ImageView) findViewById(R.id.download1);
        playView = (ImageView) findViewById(R.id.play1);

        indeterminateBar = (ProgressBar) findViewById(R.id.progress1);
        indeterminateBar.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress2);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Requests listened to here produce bitmaps.
        return onBitmapLoaded(resource, model);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // ERROR is accepted from any state.
        GlideView.this.setState(GlideView.State.ERROR);

        AppLog.log(Log.ERROR, "GlideView", "onLoadFailed: " + isFirstResource + " : " + model + " : ", e);
        e.logRootCauses("GlideView");

        // Returning false lets Glide go on and notify the target itself, so its normal failure
        // handling still runs.
        return false;
    }

    public interface Callback {

    }

    /**
     * The IMAGE_DOWNLOADED transition only takes effect if the view is in IMAGE_DOWNLOADING;
     * otherwise setState leaves the state as it is.
     */
    public boolean onBitmapLoaded(Bitmap resource, Object model) {
        GlideView.this.setState(GlideView.State.IMAGE_DOWNLOADED);
        Callback listener = this.listener;
        if (listener != null) {
            String url = model.toString();
            // A non-null listener must be a MediaViewBinding, or the cast throws
            // ClassCastException.
            MediaViewBinding callback = (MediaViewBinding) listener;
            MessagesViewerFragment.MessageAdapter.MessageItemVisitor visitor = callback.holder;
            PttpMediaMessage message = callback.media;
            GlideView view = callback.view;
            // The local copy is saved only when the loaded model matches the message's image URL;
            // any other load just refreshes the media view.
            if (url.equals(message.getImageUrl())) {
                String localUrl;
                try {
                    // Already stored locally
                    if (!message.getLocalUrl().isEmpty()) {
                        return false;
                    }
                    // When a local URL is already stored, the early return above also skips
                    // updateMediaView.
                    localUrl = AttachmentFiles.saveBitmap(visitor.adapter.context, resource);
                } catch (IOException e) {
                    AppLog.log(Log.ERROR, "MessageViewVisitor", "onBitmapLoaded: Exception: ", e);
                    // A failed save still writes an empty local URL to the message below.
                    localUrl = "";
                }
                // An image message stores the saved bitmap as its local media; any other type,
                // such as "video/mp4", stores it as the local thumbnail.
                if (message.getMimeType().startsWith("image/")) {
                    PttpModuleJNI.PttpMediaMessage_setLocalMediaUrl(message.swigCPtr, message, localUrl);
                } else {
                    PttpModuleJNI.PttpMediaMessage_setLocalThumbnailUrl(message.swigCPtr, message, localUrl);
                }
                PttpIm im = visitor.adapter.fragment.pttService.getInstantMessaging();
                PttpModuleJNI.PttpIm_update(im.swigCPtr, im, PttpMessage.getCPtr(message), message);
            }
            visitor.updateMediaView(view, message);
        }
        // Returning false lets Glide still put the bitmap into the ImageView.
        return false;
    }

    public void loadImage(String uri, Callback listener) {

        this.listener = listener;

        // DiskCacheStrategy.ALL keeps both the fetched data and the resized result on disk.
        // listener(this) sends the outcome to onResourceReady or onLoadFailed.
        Glide.with(context).asBitmap().load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().listener(this).into(image);
    }

    public void setImage(int v) {
        // load(Integer) keys the cached image on the app version.
        Glide.with(this.context).asBitmap().load(Integer.valueOf(v)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().listener(this).into(image);
    }

    public void setImageUrl(String v) {
        // With a null listener, a successful load only attempts the state change.
        this.loadImage(v, null);
    }

    public void setProgress(int v) {
        AppLog.logDebug("GlideView", "setProgress: " + v);
        this.progress = v;
        // Only the bar's value changes here. Calling setState(VIDEO_DOWNLOADING) again after
        // progress rises above zero swaps in the determinate bar.
        progressBar.setProgress(v);
    }

    public void setState(State s) {
        AppLog.logDebug("GlideView", "setState: From " + this.state.name() + " to " + s.name());
        // The state is assigned only inside a matching branch, so a request with no matching
        // branch is dropped. For example, IMAGE_DOWNLOADED while in INITIAL leaves everything
        // unchanged.
        if (s == State.INITIAL) {
            indeterminateBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
            this.state = s;
        }

        if (s == State.VIDEO_PENDING) {
            indeterminateBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
            this.state = s;
        }

        if (s == State.VIDEO_DOWNLOADING) {
            // With progress 0 the indeterminate spinner shows. After setProgress(30), the
            // determinate bar shows instead.
            if (progress > 0) {
                progressBar.setVisibility(View.VISIBLE);
                indeterminateBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                indeterminateBar.setVisibility(View.VISIBLE);
            }
            errorView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
            this.state = s;
        }

        if (s == State.VIDEO_DOWNLOADED) {
            indeterminateBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            playView.setVisibility(View.VISIBLE);
            this.state = s;
        }

        // From ERROR or any other non-INITIAL state, this request is ignored, so setState(INITIAL)
        // must come first to restart an image load.
        if (this.state == State.INITIAL && s == State.IMAGE_DOWNLOADING) {
            // show progressbar indeterminate
            errorView.setVisibility(View.GONE);
            indeterminateBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
            this.state = s;
        }

        if (this.state == State.IMAGE_DOWNLOADING && s == State.IMAGE_DOWNLOADED) {
            indeterminateBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
            this.state = s;
        }

        if (s == State.ERROR) {
            indeterminateBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.GONE);
            playView.setVisibility(View.GONE);
            this.state = s;
        }
    }
}
