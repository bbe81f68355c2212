/*
 * Gets a countdown's remaining whole seconds on each tick, and the StoredAction when it finishes.
 */
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.StoredAction;

public interface LoaderTimerListener {
    void onTick(int secondsUntilFinished);

    void onFinish(StoredAction storedAction);
}
