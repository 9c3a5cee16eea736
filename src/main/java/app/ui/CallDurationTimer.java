/*
 * CountDownTimer that refreshes CallDetailFragment's duration text on each tick. onFinish does
 * nothing, and with the Long.MAX_VALUE span the fragment uses, the timer stops only when
 * cancelled.
 */
package app.ui;

import android.os.CountDownTimer;

public class CallDurationTimer extends CountDownTimer {
    public final CallDetailFragment fragment;

    public CallDurationTimer(CallDetailFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.fragment.updateDuration();
    }

    @Override
    public void onFinish() {
    }
}
