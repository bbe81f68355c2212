/*
 * Suspend wrapper that reports false to an optional callback, skipping a null callback.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal class FalseCallbackCoroutine(
    private val callback: ((Boolean) -> Unit)?,
) {
    suspend fun runSuspend() {
        callback?.invoke(false)
    }
}
