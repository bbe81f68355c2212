/*
 * Runs an Android countdown for one stored action, reporting the whole seconds left on each tick
 * and handing that stored action to the listener when time runs out. With no listener set, ticks
 * and the finish pass without effect.
 */
package actions;

import android.os.CountDownTimer;

import com.zoho.livechat.android.StoredAction;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

/**
 * Counts down the time a client action may take and hands its stored entry back on finish.
 */
public class ActionCountDownTimer extends CountDownTimer {
    private final StoredAction storedAction;
    /**
     * May stay null or be set after the timer starts; each callback checks it at the moment it
     * fires.
     */
    private LoaderTimerListener listener;

    public ActionCountDownTimer(long millisInFuture, long countDownInterval, StoredAction storedAction) {
        super(millisInFuture, countDownInterval);
        this.storedAction = storedAction;
    }

    public void setListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            // Integer division truncates: 2999 ms left reports 2, and any tick under 1000 ms
            // reports 0.
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish(storedAction);
        }
    }
}
