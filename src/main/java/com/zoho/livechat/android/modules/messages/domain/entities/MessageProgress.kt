package com.zoho.livechat.android.modules.messages.domain.entities

/** Upload or download progress (0-100) of one message's file. */
data class MessageProgress(
    val chatId: String,
    val messageId: String,
    val progress: Int,
)
