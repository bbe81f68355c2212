package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.CustomActionPayload;

/**
 * Handed in by the host app: runs a registered client action and reports its outcome to the
 * listener.
 */
public interface CustomActionHandler {
    /**
     * The outcome goes back through the listener's onSuccess or onFailure.
     */
    void handleCustomAction(CustomActionPayload payload, SalesIQCustomActionListener listener);
}
