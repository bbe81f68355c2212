package com.zoho.livechat.android.ui.activities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Hands each value of the flow to the screen while it is started. */
fun <T> ChatActivity.collectWhileStarted(flow: StateFlow<T>, onEach: (T) -> Unit) {
    lifecycleScope.launch {
        // Collection stops when the screen stops and restarts on start; the StateFlow then replays
        // its current value, so the screen catches up after returning.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collect { onEach(it) }
        }
    }
}

/** Hands each list of the chat's messages to the screen while it is started, its last message marked as the last one. */
fun ChatActivity.collectMessages(messages: StateFlow<List<Message?>?>, onEach: (List<Message?>?) -> Unit) =
    collectWhileStarted(messages) { list -> onEach(list?.filterNotNull()?.let { shown -> shown.mapIndexed { i, m -> m.copy(isLastMessage = i == shown.lastIndex) } }) }
