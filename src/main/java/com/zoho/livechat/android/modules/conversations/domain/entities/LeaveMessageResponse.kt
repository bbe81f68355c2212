package com.zoho.livechat.android.modules.conversations.domain.entities

/** The server's answer to a message left for a missed chat: whether it opened a conversation, and in which chat. */
data class LeaveMessageResponse(val chatId: String?, val isConversationStarted: Boolean)
