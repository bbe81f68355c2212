/*
 * Collects message-list emissions for a ChatViewModel, publishes each list to its state flow, and
 * clears reply or edit state when that target message has been deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MessagesCollector(
    private val scope: CoroutineScope,
    private val viewModel: ChatViewModel
) : FlowCollector<List<Message>> {

    override suspend fun emit(value: List<Message>) {
        handleMessages(value)
    }

    private suspend fun handleMessages(result: List<Message>) {
        // Launched without being awaited, so the new list is published at the state flow below
        // before this check finishes.
        scope.launch {
            // Matches either the reply target or the edit target; when neither is present, nothing
            // is reset.
            val actionMessage = result.find { it.uniqueID == viewModel.replyMessageUId.value || it.uniqueID == viewModel.currentEditMessage.value?.uniqueID }
            if (actionMessage?.isDeleted == true) {
                viewModel.resetMessageActionState()
            }
        }
        viewModel.messagesMutableStateFlow.value = result
        // Flips the flag once, on the first emission after the initial transcript call completes.
        if (viewModel.isInitialTranscriptCallCompleted && !viewModel.isMessagesReceivedAfterFirstApi) {
            viewModel.isMessagesReceivedAfterFirstApi = true
        }
    }
}
