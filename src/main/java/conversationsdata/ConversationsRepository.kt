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

/** The visitor's chats: stored in [ChatDatabase]. */
class ConversationsRepository private constructor() {

    private val db: ChatDatabase get() = ChatDbProvider()

    fun getChat(id: String?): SalesIQChat? = db.getChat(id)

    fun getChats(): List<SalesIQChat> = db.getChats()

    private fun requireChat(id: String?): SalesIQChat =
        db.getChat(id) ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No chat $id")

    fun saveChat(chat: SalesIQChat) = db.saveChat(chat)

    fun saveDraft(chatId: String, draft: String?) =
        db.updateChat(requireChat(chatId).chid, ContentValues().apply { put("draft", draft) })

    /** The draft typed before the chat began becomes the chat's question message; the draft is cleared. */
    fun loadDraftIntoConversation(chatId: String): Boolean {
        val chat = requireChat(chatId)
        val draft = chat.draft?.takeIf { it.isNotBlank() } ?: return false
        val now = System.currentTimeMillis()
        db.saveMessages(
            listOf(
                Message(
                    chatId = chat.chid, id = now.toString(), acknowledgementKey = chat.convID, messageType = Message.Type.Question,
                    sender = chat.visitorid, content = draft, clientTime = now,
                ),
            ),
        )
        db.updateChat(chat.chid, ContentValues().apply { putNull("draft"); put("question", draft) })
        return true
    }

    fun updateUnreadCount(chatId: String?, unreadCount: Int?) =
        db.updateChat(requireChat(chatId).chid, ContentValues().apply { put("unread_count", unreadCount ?: 0) })

    /** The line the chat shows for [type]; only for a stored chat. */
    fun getFlowMessage(chatId: String, type: GetFlowMessage.Type): String {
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

    // Remote: the chat server (next step)

    private fun server(): Nothing = throw SalesIQException(-1, "The chat server is not reachable")

    suspend fun start(
        acknowledgementKey: String, chatId: String?, departmentId: String, isBotChat: Boolean, isProactive: Boolean,
        question: String?, additionalData: String?, languageCode: String?,
    ): SalesIQChat = server()

    suspend fun join(chatId: String, conversationId: String): Unit = server()

    suspend fun leaveAsMissed(
        chatId: String, acknowledgementKey: String, departmentId: String, message: String, visitorInfo: String?,
    ): LeaveMessageResponse = server()

    /** Fetches the app's conversations from the server and stores them. */
    fun syncConversations(appId: String?): Unit = server()

    companion object {
        private val shared by lazy { ConversationsRepository() }

        @JvmStatic
        fun getInstance(): ConversationsRepository = shared
    }
}
