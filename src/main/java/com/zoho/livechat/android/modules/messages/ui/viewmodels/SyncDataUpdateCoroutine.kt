/*
 * Reports true to the optional callback. Then, when sync data is present, it copies the two
 * pagination flags into the view model's sync state and treats null flags as false.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import extensions.orFalse

@Suppress("unused")
internal class SyncDataUpdateCoroutine(
    private val callback: ((Boolean) -> Unit)?,
    private val data: com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData?,
    private val model: ChatViewModel,
) {
    suspend fun runSuspend() {
        callback?.invoke(true)
        // Null data leaves the existing sync state untouched, while the callback has already been
        // told true.
        if (data != null) {
            model.messagesSyncDataMutableStateFlow.value =
                model.messagesSyncDataMutableStateFlow.value.copy(
                    hasMoreDataAvailableAtBottom = data.hasMoreDataAvailableAtBottom.orFalse(),
                    isAllMessagesReceivedFromTop = data.isAllMessagesReceivedFromTop.orFalse(),
                )
        }
    }
}
