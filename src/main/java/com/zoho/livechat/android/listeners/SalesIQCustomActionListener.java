package com.zoho.livechat.android.listeners;

/**
 * Receives the outcome of a client action from the host app's handler, with or without a reason.
 */
public interface SalesIQCustomActionListener {
    void onSuccess();

    /**
     * The reason overloads carry a message with the outcome.
     */
    void onSuccess(String reason);

    void onFailure();

    void onFailure(String reason);
}
