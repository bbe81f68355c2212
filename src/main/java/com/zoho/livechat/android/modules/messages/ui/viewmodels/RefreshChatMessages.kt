package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal class RefreshChatMessages(
    private val convId: String?,
    private val chatId: String,
    private val viewModel: ChatViewModel
) {
    suspend fun invokeCoroutine() {
        // Looks the chat up by conversation id first, then falls back to chat id.
        val chat = LiveChatUtil.getChatFromConvID(convId) ?: LiveChatUtil.getChat(chatId)
        // Refreshes when no chat is found or the chat has no visitor id.
        if (chat?.visitorid == null) {
            viewModel.refreshMessages.invoke(convId, chatId)
        }
    }
}
