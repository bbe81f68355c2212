package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine that evaluates multiple-chat restriction logic asynchronously.
 *
 * This class:
 * - Executes [LiveChatUtil.checkMultipleChatRestriction]
 * - Returns the result via the provided callback
 *
 * @property callback Function invoked with the restriction evaluation result.
 *
 * @property invokeCoroutine Suspends to perform the restriction check
 * off the main thread and forwards the result to [callback].
 */

internal class CheckChatRestrictionCallback(private val callback: (Boolean) -> Unit) {

    /**
     * The restriction check runs on the IO dispatcher; the callback then runs on the caller's
     * context, not on IO.
     */
    suspend fun invokeCoroutine() {
        withContext(Dispatchers.IO) { LiveChatUtil.checkMultipleChatRestriction() }.also(callback::invoke)
    }
}
