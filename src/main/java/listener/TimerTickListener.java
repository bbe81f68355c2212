/*
 * Receives a timer's remaining milliseconds on ticks, then its end.
 */
package listener;

public interface TimerTickListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
