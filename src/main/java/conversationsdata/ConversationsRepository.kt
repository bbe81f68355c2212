package conversationsdata

import android.content.ContentValues
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatDbProvider
import com.zoho.livechat.android.provider.MobilistenInitProvider
import conversationsusecases.GetFlowMessage
import database.ChatDatabase
import errors.ErrorCode
import errors.SalesIQException
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import messagesdata.chatCall
import messagesdata.long
import messagesdata.text

/** The visitor's chats: stored in [ChatDatabase]. */
class ConversationsRepository private constructor() {

    /**
     * Each use of db makes a new ChatDbProvider; nothing is held between calls.
     */
    private val db: ChatDatabase get() = ChatDbProvider()

    fun getChat(id: String?): SalesIQChat? = db.getChat(id)

    fun getChats(): List<SalesIQChat> = db.getChats()

    /**
     * An unknown or null id throws SalesIQException with NO_CHAT.
     */
    private fun requireChat(id: String?): SalesIQChat =
        db.getChat(id) ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No chat $id")

    fun saveChat(chat: SalesIQChat) = db.saveChat(chat)

    fun saveDraft(chatId: String, draft: String?) =
        db.updateChat(requireChat(chatId).chid, ContentValues().apply { put("draft", draft) })

    /** The draft typed before the chat began becomes the chat's question message; the draft is cleared. */
    fun loadDraftIntoConversation(chatId: String): Boolean {
        val chat = requireChat(chatId)
        // A null or blank draft writes nothing and gives false.
        val draft = chat.draft?.takeIf { it.isNotBlank() } ?: return false
        // The same millisecond time is both the message id and its client time.
        val now = System.currentTimeMillis()
        db.saveMessages(
            listOf(
                Message(
                    chatId = chat.chid, id = now.toString(), acknowledgementKey = chat.convID, messageType = Message.Type.Question,
                    sender = chat.visitorid, content = draft, clientTime = now,
                ),
            ),
        )
        // The draft is cleared only after the message is saved, so a failed save leaves the draft
        // in place.
        db.updateChat(chat.chid, ContentValues().apply { putNull("draft"); put("question", draft) })
        return true
    }

    fun updateUnreadCount(chatId: String?, unreadCount: Int?) =
        db.updateChat(requireChat(chatId).chid, ContentValues().apply { put("unread_count", unreadCount ?: 0) })

    /** The line the chat shows for [type]; only for a stored chat. */
    fun getFlowMessage(chatId: String, type: GetFlowMessage.Type): String {
        // Called only for its check: an unknown chat throws before any text is looked up. The
        // application must be set, or the !! below throws.
        requireChat(chatId)
        val app = MobilistenInitProvider.application()!!
        return app.getString(
            when (type) {
                GetFlowMessage.Type.Waiting -> R.string.siq_flow_waiting
                GetFlowMessage.Type.Missed -> R.string.siq_flow_missed
                GetFlowMessage.Type.Ended -> R.string.siq_flow_ended
            },
        )
    }

    // Remote: the chat server

    /** Stores the server's conversation as the chat of that conversation id (a new chat keeps the server's chat id). */
    fun store(conversation: JsonObject, chatId: String? = null): SalesIQChat {
        val conversationId = conversation.text("id")
        // The chat is looked up by chatId when given, else by the conversation id. A new chat
        // takes chatId, or else the server's chat_id.
        val chat = db.getChat(chatId ?: conversationId) ?: SalesIQChat(chatId ?: conversation.text("chat_id"), conversationId, null, 0)
        chat.convID = conversationId
        // Fields the server leaves out keep their stored values.
        chat.visitorid = conversation.text("visitor_id") ?: chat.visitorid
        chat.status = conversation.long("status")?.toInt() ?: chat.status
        chat.setShowQueue(conversation.get("show_queue")?.asBoolean ?: chat.canShowQueue())
        db.saveChat(chat)
        return chat
    }

    suspend fun start(
        acknowledgementKey: String, chatId: String?, departmentId: String, isBotChat: Boolean, isProactive: Boolean,
        question: String?, additionalData: String?, languageCode: String?,
    ): SalesIQChat {
        val body = JsonObject().apply {
            addProperty("acknowledgement_key", acknowledgementKey)
            addProperty("department_id", departmentId)
            addProperty("is_bot_chat", isBotChat)
            addProperty("is_proactive", isProactive)
            // Gson stores a null value as JSON null, so null question, additional data or language
            // are sent as null.
            addProperty("question", question)
            addProperty("additional_data", additionalData)
            addProperty("language", languageCode)
        }
        // The question is saved on the chat only when it is not empty, after the conversation is
        // stored.
        return store(chatCall("POST", "/conversations", body).asJsonObject, chatId).also { chat ->
            if (!question.isNullOrEmpty()) db.updateChat(chat.chid, ContentValues().apply { put("question", question) })
        }
    }

    suspend fun join(chatId: String, conversationId: String) {
        store(chatCall("POST", "/conversations/$conversationId/join").asJsonObject, chatId)
    }

    suspend fun leaveAsMissed(
        chatId: String, acknowledgementKey: String, departmentId: String, message: String, visitorInfo: String?,
    ): LeaveMessageResponse {
        val body = JsonObject().apply {
            addProperty("chat_id", chatId)
            addProperty("department_id", departmentId)
            addProperty("message", message)
            addProperty("visitor_info", visitorInfo)
        }
        val answer = chatCall("POST", "/conversations/$acknowledgementKey/missed", body).asJsonObject
        // The conversation is fetched again after the missed call, so the stored chat takes the
        // server's new state.
        store(chatCall("GET", "/conversations/$acknowledgementKey").asJsonObject, chatId)
        return LeaveMessageResponse(chatId, answer.get("conversation_started").asBoolean)
    }

    /** Fetches the app's conversations from the server and stores them. */
    fun syncConversations(appId: String?) {
        // runBlocking holds the calling thread until the list arrives. Each conversation is stored
        // without a chat id, so it is matched by its conversation id.
        runBlocking { chatCall("GET", "/conversations") }.asJsonArray.forEach { store(it.asJsonObject) }
    }

    companion object {
        private val shared by lazy { ConversationsRepository() }

        @JvmStatic
        fun getInstance(): ConversationsRepository = shared
    }
}
