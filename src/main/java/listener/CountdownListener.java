/*
 * Receives a countdown's remaining whole seconds on ticks, then its end.
 */
package listener;

public interface CountdownListener {
    void onTick(int secondsUntilFinished);

    void onFinish();
}
