/*
 * Callback that does nothing, for callers that require a callback.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal val NoOpCallback: () -> Unit = { }
