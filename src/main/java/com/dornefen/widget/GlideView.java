package com.dornefen.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.audio.ThemeAttrs;
import app.ptt.core.ui.MediaLoadCallback;
import app.ui.MessagesViewerFragment;
import app.ptt.util.AppLog;
import app.attachment.AttachmentFiles;
import app.ptt.view.GlideRequest;
import app.ptt.view.GlideRequests;

import b.d.a.e_2;
import b.d.a.p.f_2;
import b.d.a.p.m.k_2;
import b.d.a.p.m.r;
import b.d.a.p.o.b.j_2;
import b.d.a.p.o.b.o;
import b.d.a.t.d_2;
import b.d.a.t.h.h_2;

import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.goptt.ptt.R;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

/**
 * Image holder with overlays for progress, error, download and play. Its a forwards a loaded
 * resource to onBitmapLoaded, and its b switches the view to ERROR.
 */
public class GlideView extends RelativeLayout implements d_2 {

    public ImageView image;
    public ImageView errorView;

    public Context context;

    public ImageView downloadView;
    public ImageView playView;
    public ProgressBar indeterminateBar;
    public ProgressBar progressBar;
    public Callback listener = null;
    public State state = State.INITIAL;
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

        TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrs.glideViewAttrs);
        // fixedSize is read once and picks the inflated layout; it cannot change later.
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
        // Error and both progress bars start hidden; download and play keep the layout's
        // visibility until setState.
        errorView.setVisibility(View.GONE);

        downloadView = (ImageView) findViewById(R.id.download1);
        playView = (ImageView) findViewById(R.id.play1);

        indeterminateBar = (ProgressBar) findViewById(R.id.progress1);
        indeterminateBar.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress2);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean a(Object resource, Object model, h_2 target, b.d.a.p.a dataSource, boolean isFirstResource) {
        // The resource is cast to Bitmap, so requests listened to here must produce bitmaps.
        return onBitmapLoaded((Bitmap) resource, model);
    }

    @Override
    public boolean b(r e, Object model, h_2 target, boolean isFirstResource) {
        GlideView.this.setState(GlideView.State.ERROR);

        AppLog.log(6, "GlideView", "onLoadFailed: " + isFirstResource + " : " + model + " : ", e);
        e.e("GlideView");

        return false;
    }

    public interface Callback {

    }

    /**
     * This only reaches IMAGE_DOWNLOADED when the current state is IMAGE_DOWNLOADING. For a
     * matching URL the bitmap is saved once, and its path is stored on the message.
     */
    public boolean onBitmapLoaded(Bitmap resource, Object model) {
        GlideView.this.setState(GlideView.State.IMAGE_DOWNLOADED);
        Callback listener = this.listener;
        if (listener != null) {
            String url = model.toString();
            // A non-null listener must be a MediaLoadCallback, or the cast throws
            // ClassCastException.
            MediaLoadCallback callback = (MediaLoadCallback) listener;
            MessagesViewerFragment.MessagesAdapter.MessageViewVisitor visitor = callback.visitor;
            PttpMediaMessage message = callback.message;
            GlideView view = callback.view;
            // The model's string form is compared with the message's image URL. Loads of any other
            // URL only refresh the media view.
            if (url.equals(message.getImageUrl())) {
                String localUrl;
                try {
                    // Already stored locally
                    if (!message.getLocalUrl().isEmpty()) {
                        return false;
                    }
                    localUrl = AttachmentFiles.saveBitmap(visitor.adapter.context, resource);
                } catch (IOException e) {
                    AppLog.log(6, "MessageViewVisitor", "onBitmapLoaded: Exception: ", e);
                    // A failed save still records an empty local URL on the message.
                    localUrl = "";
                }
                localUrl.isEmpty();
                // For image/ MIME types the saved file becomes the media itself; for other types
                // it becomes the thumbnail.
                if (message.getMimeType().startsWith("image/")) {
                    PttpModuleJNI.PttpMediaMessage_setLocalMediaUrl(message.cPtr, message, localUrl);
                } else {
                    PttpModuleJNI.PttpMediaMessage_setLocalThumbnailUrl(message.cPtr, message, localUrl);
                }
                PttpIm im = visitor.adapter.fragment.service.getIm();
                // Pushes the changed message to PttpIm, so the new local path is known beyond this
                // view.
                PttpModuleJNI.PttpIm_update(im.cPtr, im, PttpMessage.getCPtr(message), message);
            }
            visitor.updateMediaView(view, message);
        }
        return false;
    }

    /**
     * Each call replaces the listener. setImageUrl passes null, so onBitmapLoaded then only
     * updates the state.
     */
    public void loadImage(String uri, Callback listener) {

        this.listener = listener;

        GlideRequest request = ((GlideRequests) e_2.d(context)).j();
        // request model and its "model set" flag
        request.J = uri;
        request.M = true;

        b.d.a.t.a options = request.H(k_2.a_4);
        b.d.a.t.a transformed = options.v(j_2.a, new o());
        transformed.C = true;
        GlideRequest listenerRequest = (GlideRequest) transformed;
        listenerRequest.K = null;
        listenerRequest.y(this);
        listenerRequest.D(image);
    }

    public void setImage(int v) {
        GlideRequest request = ((GlideRequests) e_2.d(this.context)).j();
        // request model and its "model set" flag
        request.J = v;
        request.M = true;

        // signature keyed on the app version, cached per package
        Context requestContext = request.E;
        ConcurrentMap<String, f_2> signatures = b.d.a.u.a.a;
        String packageName = requestContext.getPackageName();
        f_2 signature = b.d.a.u.a.a.get(packageName);
        if (signature == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = requestContext.getPackageManager().getPackageInfo(requestContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                requestContext.getPackageName();
                packageInfo = null;
            }
            // If the package info is missing, a random UUID is used instead. It stays fixed only
            // while the cached entry for the package exists.
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            signature = new b.d.a.u.c(version);
            // putIfAbsent makes concurrent callers agree on one signature: the first stored entry
            // wins.
            f_2 existing = b.d.a.u.a.a.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }

        b.d.a.t.a options = ((GlideRequest) request.z_2((b.d.a.t.e_2) new b.d.a.t.e_2().r(signature))).H(k_2.a_4);
        b.d.a.t.a transformed = options.v(j_2.a, new o());
        transformed.C = true;
        GlideRequest listenerRequest = (GlideRequest) transformed;
        listenerRequest.K = null;
        listenerRequest.y(this);
        listenerRequest.D(image);
    }

    public void setImageUrl(String v) {
        this.loadImage(v, null);
    }

    /**
     * This does not change which bar is visible; the switch from indeterminate happens on the next
     * setState(VIDEO_DOWNLOADING).
     */
    public void setProgress(int v) {
        AppLog.logDebug("GlideView", "setProgress: " + v);
        this.progress = v;
        progressBar.setProgress(v);
    }

    /**
     * INITIAL, the VIDEO states and ERROR apply from any state. IMAGE_DOWNLOADING applies only
     * from INITIAL, and IMAGE_DOWNLOADED only from IMAGE_DOWNLOADING. Any other request is only
     * logged.
     */
    public void setState(State s) {
        AppLog.logDebug("GlideView", "setState: From " + this.state.name() + " to " + s.name());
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
            // Any progress above 0 shows the determinate bar; 0 shows the spinner. Call
            // setProgress first to get the determinate bar.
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
