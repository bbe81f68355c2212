/*
 * Extends Android's CountDownTimer to pass each tick and the finish event to every
 * CountdownListener added, calling them in the order they were added.
 */
package ui.chat;

import listener.CountdownListener;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenerCountDownTimer extends CountDownTimer {

    /**
     * Listeners are never removed and duplicates are kept, so a listener added twice is called
     * twice per event.
     */
    ArrayList listeners = new ArrayList();

    public ListenerCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void addListener(CountdownListener countdownListener) {
        this.listeners.add(countdownListener);
    }

    @Override
    public void onFinish() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CountdownListener) it.next()).onFinish();
        }
    }

    // Listeners receive the remaining time in whole seconds
    @Override
    public void onTick(long millisUntilFinished) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CountdownListener) it.next()).onTick((int) (millisUntilFinished / 1000));
        }
    }
}
