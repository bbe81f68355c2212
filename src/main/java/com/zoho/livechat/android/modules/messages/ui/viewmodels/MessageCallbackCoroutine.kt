/*
 * Pairs a message with a callback so that each runSuspend call delivers that same message to the
 * callback.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal class MessageCallbackCoroutine(
    private val callback: (com.zoho.livechat.android.modules.messages.domain.entities.Message) -> Unit,
    private val message: com.zoho.livechat.android.modules.messages.domain.entities.Message,
) {
    suspend fun runSuspend() {
        callback(message)
    }
}
