/*
 * Delivers messages either at once or with a simulated typing pause. Without a default delay, each
 * message is synced one by one. Otherwise all messages are added first, then each is marked
 * typing, held for its delay and unmarked, in list order.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import kotlinx.coroutines.delay

internal class TypingStatusCoroutine(
    private val defaultDelay: Long?,
    private val model: ChatViewModel,
    private val messages: List<com.zoho.livechat.android.modules.messages.domain.entities.Message>,
) {
    suspend fun runSuspend() {
        if (defaultDelay == null) {
            for (message in messages) {
                model.syncMessage.invoke(message)
            }
            return
        }

        model.addMessages.invoke(messages, true)
        for (message in messages) {
            model.updateMessageTypingStatus.update(message.chatId, message.id, true)
            // The delay is given in seconds, so a typingDelay of 2 waits 2000 ms. Messages without
            // their own delay use defaultDelay.
            delay(
                ((message.meta?.typingDelay ?: defaultDelay) * 1000),
            )
            model.updateMessageTypingStatus.update(message.chatId, message.id)
        }
    }
}
