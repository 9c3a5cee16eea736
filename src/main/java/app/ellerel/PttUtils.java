/*
 * Static helpers for a push-to-talk UI and for image loading. Call and contact colours come from
 * the call state, or from the contact kind and presence, and are resolved against the application
 * context of the DornefenPushToTalk singleton, so that instance must exist before they are called.
 * Contact subtitles go through getPresenceText: for groups it reads native group data, and for
 * users it defers to getDistanceText, which measures from the service's last location. The image
 * helpers run a list of header parsers in order on one rewindable stream.
 */
package app.ellerel;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import app.attachment.ResourceHelper;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.google.android.datatransport.runtime.retries.Retries;
import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;
import com.goptt.ptt.R;

import ext.location.LocationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class PttUtils {
    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return obj;
    }

    /**
     * Maps the native call state to a colour: 6 gives talk, 8 talking, and 9 or 10 denied. State 7
     * gives the active colour only while isActive is true; an inactive call in state 7 falls
     * through to idle, as every other state does.
     */
    public static int getCallTextColor(PttpCall pttpCall) {
        Context applicationContext = DornefenPushToTalk.instance.getApplicationContext();
        int state = pttpCall.getState();
        if (state == 6) {
            return ContextCompat.getColor(applicationContext, R.color.call_text_talk);
        }
        if (state == 7 && pttpCall.isActive()) {
            return ContextCompat.getColor(applicationContext, R.color.call_text_active);
        }
        if (state == 8) {
            return ContextCompat.getColor(applicationContext, R.color.call_text_talking);
        }
        if (state == 9 || state == 10) {
            return ContextCompat.getColor(applicationContext, R.color.call_text_denied);
        }
        return ContextCompat.getColor(applicationContext, R.color.call_text_idle);
    }

    /**
     * Kind 1 gets the online colour without any presence check. Any other contact is read as a
     * user and is offline only when its presence is none of online, busy or away, so a busy user
     * still gets the online colour.
     */
    public static int getContactIconColor(PttpContact pttpContact) {
        Context applicationContext = DornefenPushToTalk.instance.getApplicationContext();
        if (pttpContact.getKind() == 1) {
            return ContextCompat.getColor(applicationContext, R.color.contact_icon_online);
        }
        PttpUser fromContact = PttpUser.fromContact(pttpContact);
        if (!fromContact.getPresence().isOnline() && !fromContact.getPresence().isBusy()
                && !fromContact.getPresence().isAway()) {
            return ContextCompat.getColor(applicationContext, R.color.contact_icon_offline);
        }
        return ContextCompat.getColor(applicationContext, R.color.contact_icon_online);
    }

    /**
     * Delegates to the text colour, so the two always change together.
     */
    public static int getContactColor(PttpContact pttpContact) {
        return getContactTextColor(pttpContact);
    }

    /**
     * Same decision as getContactIconColor, but with the text colour resources.
     */
    public static int getContactTextColor(PttpContact pttpContact) {
        Context applicationContext = DornefenPushToTalk.instance.getApplicationContext();
        if (pttpContact.getKind() == 1) {
            return ContextCompat.getColor(applicationContext, R.color.contact_text_online);
        }
        PttpUser fromContact = PttpUser.fromContact(pttpContact);
        if (!fromContact.getPresence().isOnline() && !fromContact.getPresence().isBusy()
                && !fromContact.getPresence().isAway()) {
            return ContextCompat.getColor(applicationContext, R.color.contact_text_offline);
        }
        return ContextCompat.getColor(applicationContext, R.color.contact_text_online);
    }

    /**
     * Returns the first orientation other than -1 that a parser reports, so list order is
     * priority; a null stream, or no parser finding one, gives -1.
     */
    public static int getImageOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        InputStream markableStream;
        if (inputStream == null) {
            return -1;
        }
        // Every parser must start at the same byte, so a stream without mark support is wrapped in
        // a buffered one that has it, taking buffers from arrayPool; parsers may read up to
        // 5,242,880 bytes (5 MiB) past the mark and still be rewound.
        if (inputStream.markSupported()) {
            markableStream = inputStream;
        } else {
            markableStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        markableStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            int orientation;
            try {
                orientation = imageHeaderParser.getOrientation(markableStream, arrayPool);
            } finally {
                // Runs even when a parser throws, so the next parser and the caller see the stream
                // at the marked start; the exception still propagates and ends the loop.
                markableStream.reset();
            }
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same scan as getImageOrientation, with UNKNOWN as the no-result value.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        InputStream markableStream;
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (inputStream.markSupported()) {
            markableStream = inputStream;
        } else {
            markableStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        markableStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            ImageHeaderParser.ImageType type;
            try {
                type = imageHeaderParser.getType(markableStream);
            } finally {
                markableStream.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // The retry strategy gives the next request from each response (for CCT: the redirect), or null to stop
    public static <TInput, TResult, TException extends Throwable> TResult followRedirects(int maxRequests, TInput input, Function<TInput, TResult, TException> function, RetryStrategy<TInput, TResult> retryStrategy) throws TException {
        // maxRequests is the maximum number of requests. Below 1, one request is made and a
        // redirect is not followed. With maxRequests = 3, at most 3 requests are made, and the
        // third response is returned even if it redirects again.
        return Retries.retry(maxRequests, input, function, retryStrategy);
    }

    /**
     * For example, "Uploader" gives "TransportRuntime.Uploader".
     */
    public static String getTag(String name) {
        return "TransportRuntime." + name;
    }

    /**
     * True only for a non-null URI whose scheme is exactly "content" and whose authority is
     * exactly "media"; the comparisons are case-sensitive.
     */
    public static boolean isMediaUri(Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()) || !"media".equals(uri.getAuthority())) {
            return false;
        }
        return true;
    }

    /**
     * For example, 512x384 passes and 513x10 fails; Integer.MIN_VALUE in either dimension fails,
     * but zero and other negative values pass.
     */
    public static boolean isValidSize(int width, int height) {
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    public static void logFormat(String name, String format, Object arg) {
        getTag(name);
        String.format(format, arg);
    }

    /**
     * first must be as long as second or one character longer, or IllegalArgumentException is
     * thrown. For example, "ace" and "bd" give "abcde".
     */
    public static String interleave(String first, String second) {
        // The difference must be 0 or 1, so first may be one character longer but never shorter.
        int length = first.length() - second.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        // The capacity is the exact output length, because each character of both strings is
        // appended once.
        StringBuilder sb = new StringBuilder(second.length() + first.length());
        for (int i = 0; i < first.length(); i++) {
            sb.append(first.charAt(i));
            // When first is one longer, its last character has no partner and is appended alone:
            // "xy" and "z" give "xzy".
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
        }
        return sb.toString();
    }

    public static final String getContactSubtitle(PttpContact pttpContact, PTTActivity pTTActivity, PTTService pTTService) {
        return getPresenceText(pttpContact, pTTActivity, pTTService);
    }

    /**
     * Kind 1 is treated as a group by casting the contact's native pointer to a group object. Any
     * other contact gets distance text only when the "presence_support" preference is true; a
     * missing preference counts as false and gives an empty string.
     */
    public static final String getPresenceText(PttpContact pttpContact, PTTActivity pTTActivity, PTTService pTTService) {
        if (pttpContact.getKind() == 1) {
            PttpGroup pttpGroup = new PttpGroup(PttpModuleJNI.PttpGroup_cast(PttpContact.getCPtr(pttpContact), pttpContact), true);
            ResourceHelper instance = ResourceHelper.getInstance(pTTService.getResources());
            // Group type 0 looks up entry 0 of the group type array. Any other type reads the
            // participant array with 1 when flag 1 is set and with 0 when it is not.
            if (pttpGroup.getGroupType() == 0) {
                return instance.getString(R.array.PttpGroupType, pttpGroup.getGroupType());
            }
            int participantIndex = 1;
            if (!pttpGroup.hasFlag(1)) {
                participantIndex = 0;
            }
            return instance.getString(R.array.PTTP_GROUP_KEY_PARTICIPANT, participantIndex);
        } else if (!pTTActivity.mPreferences.prefs.getBoolean("presence_support", false)) {
            return "";
        } else {
            PttpUser fromContact = PttpUser.fromContact(pttpContact);
            return getDistanceText(fromContact, pTTService);
        }
    }

    public static final String getDistanceText(PttpUser pttpUser, PTTService pTTService) {
        String distanceText;
        Location lastLocation = pTTService.getLastLocation();
        // The distance stays empty when the user's position is invalid, the user's presence is
        // hidden, or the service has no location yet.
        if (!pttpUser.getPosition().isValid() || pttpUser.getPresence().isHidden() || lastLocation == null) {
            distanceText = "";
        } else {
            float distanceTo = lastLocation.distanceTo(LocationUtils.toLocation(pttpUser.getLocation()));
            if (pTTService.isMetric()) {
                // Metric output switches to kilometres only above 1000 m: 2500 m is passed as 2.5
                // to the kilometre string, while exactly 1000 m stays in metres.
                if (distanceTo > 1000.0f) {
                    distanceText = pTTService.getApplicationContext().getString(R.string.LocationUtils_DistanceKilometers, Float.valueOf(distanceTo / 1000.0f));
                } else {
                    distanceText = pTTService.getApplicationContext().getString(R.string.LocationUtils_DistanceMeters, Float.valueOf(distanceTo));
                }
            } else if (distanceTo > 1609.34f) {
                // Imperial output uses miles above 1609.34 m, at 1609.344 m per mile, so 3218.688
                // m gives 2.0.
                Context applicationContext = pTTService.getApplicationContext();
                distanceText = applicationContext.getString(R.string.LocationUtils_DistanceMiles, Double.valueOf(((double) distanceTo) / 1609.344d));
            } else {
                // Shorter distances are given in yards of 0.9144 m each, so 100 m gives about
                // 109.36.
                Context applicationContext = pTTService.getApplicationContext();
                distanceText = applicationContext.getString(R.string.LocationUtils_DistanceYards, Double.valueOf(((double) distanceTo) / 0.9144d));
            }
        }
        // Presence is checked after the distance: a user who is none of online, busy or away gets
        // an empty string even when a distance was computed.
        if (!pttpUser.getPresence().isOnline() && !pttpUser.getPresence().isBusy() && !pttpUser.getPresence().isAway()) {
            return "";
        }
        return String.format("%s", distanceText);
    }
}
