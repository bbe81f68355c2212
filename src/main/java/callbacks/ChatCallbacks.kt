package callbacks

import callbackresults.CallbackResult
import com.zoho.livechat.android.models.VisitorChat
import java.util.concurrent.ConcurrentHashMap

/** The app's callbacks waiting for a chat to start, by conversation id; each is told once. */
object ChatCallbacks {
    private val callbacks = ConcurrentHashMap<String, (CallbackResult<VisitorChat>) -> Unit>()

    fun addCallback(conversationId: String, callback: (CallbackResult<VisitorChat>) -> Unit) {
        // A second callback for the same conversation replaces the first.
        callbacks[conversationId] = callback
    }

    fun onChatStartResult(conversationId: String?, result: CallbackResult<VisitorChat>) {
        // A null or unknown id reaches no one. The callback is not removed here; removeCallback
        // drops it.
        conversationId?.let { callbacks[it] }?.invoke(result)
    }

    fun removeCallback(conversationId: String) {
        callbacks.remove(conversationId)
    }
}
