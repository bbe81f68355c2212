/*
 * Extends CountDownTimer to pass each tick, in raw milliseconds, and the finish event to its
 * TimerTickListeners. A static list records the key of every timer built, which callers test with
 * isRegistered and clear with unregister.
 */
package ui.chat;

import listener.TimerTickListener;

import android.os.CountDownTimer;

import java.util.ArrayList;

public class TrackedCountDownTimer extends CountDownTimer {
  // Keys of all timers created so far, shared across instances
  private static final ArrayList registeredKeys = new ArrayList();
  ArrayList listeners;

  public TrackedCountDownTimer(String key, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.listeners = new ArrayList();
    // The contains check keeps each key once, so a single unregister call removes it fully; a key
    // stays registered after its timer finishes until unregister is called.
    if (!registeredKeys.contains(key)) {
      registeredKeys.add(key);
    }
  }

  public static boolean isRegistered(String key) {
    return registeredKeys.contains(key);
  }

  public static void unregister(String key) {
    registeredKeys.remove(key);
  }

  public void addListener(TimerTickListener timerTickListener) {
    this.listeners.add(timerTickListener);
  }

  @Override
  public void onFinish() {
    for (TimerTickListener listener : (ArrayList<TimerTickListener>) this.listeners) {
      listener.onFinish();
    }
  }

  @Override
  public void onTick(long millisUntilFinished) {
    for (TimerTickListener listener : (ArrayList<TimerTickListener>) this.listeners) {
      listener.onTick(millisUntilFinished);
    }
  }
}
