package com.zoho.livechat.android.listeners;

/**
 * Listener of the SDK's events, handed in by the host app.
 */
public interface SalesIQListener {
}
