/*
 * Loads the image messages of one chat and exposes them to the UI as a state flow of viewer items.
 * loadImages asks the use case for Image-type messages. On success it collects the returned
 * message flow through ImageFlowMapper and writes each mapped list into the state flow. The state
 * starts empty and holds the last list until a newer one arrives.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import imageviewer.ImageViewerItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import messagesusecases.GetMessagesUseCase

class ImageViewerViewModel : ViewModel() {
    /**
     * Built on first use through MessagesRepositoryFactory, so the application must already be
     * initialised when loadImages first runs.
     */
    private val messagesRepository by lazy(MessagesRepositoryFactory)
    private val getMessagesUseCase by lazy { GetMessagesUseCase(messagesRepository) }
    private val imageStateFlow = MutableStateFlow<List<ImageViewerItem>>(emptyList())
    val imageStateStateFlow: StateFlow<List<ImageViewerItem>> by
    lazy {
        imageStateFlow
    }

    private var loadJob: Job? = null

    fun loadImages(chatId: String) {
        // Cancelling the previous job stops an earlier chatId from overwriting the state later. A
        // failed result leaves the current list unchanged.
        loadJob?.cancel()
        loadJob =
            viewModelScope.launch {
                val result =
                    getMessagesUseCase.getByType(
                        null,
                        chatId,
                        com.zoho.livechat.android.modules.messages.domain.entities.Message.Type.Image,
                    )
                if (result.isSuccess) {
                    // The cast assumes a successful result always carries a flow.
                    val flow = result.data as Flow<List<Message>>
                    // flowOn runs the mapping on IO, including the file length checks and
                    // thumbnail decoding. The collection lasts until the job is cancelled or the
                    // view model scope ends.
                    ImageFlowMapper(flow)
                        .flowOn(Dispatchers.IO)
                        .collectLatest { images ->
                            imageStateFlow.value = images
                        }
                }
            }
    }
}
