/*
 * Link movement method that lets link clicks run but logs and absorbs any exception they throw,
 * and always reports the touch as handled; the fragment argument is not kept.
 */
package app.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import app.attachment.LogFile;

public class PartnerLinkMovement extends LinkMovementMethod {
    public PartnerLinkMovement(PartnerFragment fragment) {
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            LogFile.logWarn("PartnerFragment", "Web Link Click error:" + e);
        }

        return true;
    }
}
