package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

internal class UpdateProgressCoroutine(
    private val viewModel: ChatViewModel
) {
    suspend fun invokeCoroutine(progressList: List<MessageProgress>) {
        // Replaces the whole progress list; StateFlow skips emitting when the new list equals the
        // current one.
        viewModel.messageDataTransferProgressMutableStateFlow.value = progressList
    }
}
