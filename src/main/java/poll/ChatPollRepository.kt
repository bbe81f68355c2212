package poll

import android.app.Application
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatDbProvider
import messagesdata.MessagesRepository
import messagesdata.chatCall
import messagesdata.long
import messagesdata.text
import messagesdata.toMessage

/** Asks the chat server for what changed in a conversation: its state and the messages newer than the stored ones. */
class ChatPollRepository private constructor(private val application: Application) {

    /** Stores the conversation (as [chatId], else as the server's chat) and its new messages. */
    suspend fun poll(conversationId: String, chatId: String?) {
        val conversation = chatCall("GET", "/conversations/$conversationId").asJsonObject
        val db = ChatDbProvider()
        val chid = chatId ?: db.getChat(conversationId)?.chid ?: conversation.text("chat_id")!!
        val chat = db.getChat(chid) ?: SalesIQChat(chid, conversationId, null, 0)
        chat.convID = conversationId
        chat.visitorid = conversation.text("visitor_id")
        chat.status = conversation.long("status")?.toInt() ?: chat.status
        db.saveChat(chat)
        val newest = db.getMessages(chid).lastOrNull()?.let { it.serverTime ?: it.clientTime } ?: 0L
        val answer = chatCall("GET", "/conversations/$conversationId/messages?sync_type=Bottom&from_time=$newest").asJsonObject
        val repository = MessagesRepository.getInstance(application)
        answer.getAsJsonArray("messages").forEach { repository.syncMessage(it.asJsonObject.toMessage(chid, conversationId)) }
    }

    companion object {
        @Volatile
        private var instance: ChatPollRepository? = null

        @JvmStatic
        fun create(application: Application): ChatPollRepository = synchronized(this) {
            instance?.takeIf { it.application === application } ?: ChatPollRepository(application).also { instance = it }
        }
    }
}
