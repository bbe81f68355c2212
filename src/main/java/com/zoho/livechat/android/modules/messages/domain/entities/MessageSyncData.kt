package com.zoho.livechat.android.modules.messages.domain.entities

/** Paging state of a chat's transcript: whether the oldest message is stored, and whether newer ones wait. */
data class MessageSyncData(
    val isAllMessagesReceivedFromTop: Boolean? = false,
    val hasMoreDataAvailableAtBottom: Boolean? = false,
)
