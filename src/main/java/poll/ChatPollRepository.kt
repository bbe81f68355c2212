package poll

import android.app.Application
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatDbProvider
import conversationsdata.ConversationsRepository
import messagesdata.MessagesRepository
import messagesdata.chatCall
import messagesdata.toMessage

/** Asks the chat server for what changed in a conversation: its state and the messages newer than the stored ones. */
class ChatPollRepository private constructor(private val application: Application) {

    /** Stores the conversation (as [chatId], else as the server's chat) and its new messages. */
    suspend fun poll(conversationId: String, chatId: String?) {
        // The conversation is stored first, because its chid keys the messages stored next.
        val conversation = chatCall("GET", "/conversations/$conversationId").asJsonObject
        val chid = ConversationsRepository.getInstance().store(conversation, chatId).chid
        // The newest stored time, server's else client's. An empty chat asks from 0, the whole
        // history.
        val newest = ChatDbProvider().getMessages(chid).lastOrNull()?.let { it.serverTime ?: it.clientTime } ?: 0L
        val answer = chatCall("GET", "/conversations/$conversationId/messages?sync_type=Bottom&from_time=$newest").asJsonObject
        val repository = MessagesRepository.getInstance(application)
        // Through syncMessage, so messages already stored keep their local ids.
        answer.getAsJsonArray("messages").forEach { repository.syncMessage(it.asJsonObject.toMessage(chid, conversationId)) }
    }

    companion object {
        @Volatile
        private var instance: ChatPollRepository? = null

        @JvmStatic
        fun create(application: Application): ChatPollRepository = synchronized(this) {
            // A different Application replaces the held instance; the lock keeps two callers from
            // building two.
            instance?.takeIf { it.application === application } ?: ChatPollRepository(application).also { instance = it }
        }
    }
}
