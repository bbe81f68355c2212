package messagesdata

import android.app.Application
import android.content.ContentValues
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatDbProvider
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import database.ChatDatabase
import errors.ErrorCode
import errors.SalesIQException
import kotlinx.coroutines.flow.Flow
import messageactions.MessageAction

/** The chat's messages: stored in [ChatDatabase]. */
class MessagesRepository private constructor(private val application: Application) {

    private val db: ChatDatabase get() = ChatDbProvider()

    /** The chat id given, else the id of the chat whose conversation id is the acknowledgement key. */
    fun chatIdOf(acknowledgementKey: String?, chatId: String?): String =
        chatId ?: db.getChat(acknowledgementKey)?.chid ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No chat for $acknowledgementKey")

    fun messagesFlow(acknowledgementKey: String?, chatId: String?, type: Message.Type? = null): Flow<List<Message>> =
        db.messagesFlow(chatIdOf(acknowledgementKey, chatId), type)

    fun getMessages(chatId: String): List<Message> = db.getMessages(chatId)

    fun getMessage(chatId: String, messageId: String): Message? = db.getMessage(chatId, messageId)

    fun getMessage(acknowledgementKey: String?, chatId: String?, position: Message.Position): Message? =
        db.getMessages(chatIdOf(acknowledgementKey, chatId)).let { if (position == Message.Position.Top) it.firstOrNull() else it.lastOrNull() }

    /** The last message; with [fromOperator], the last one an operator sent (not the visitor, not the app). */
    fun getLastMessage(acknowledgementKey: String?, chatId: String?, fromOperator: Boolean): Message? {
        val id = chatIdOf(acknowledgementKey, chatId)
        val visitorId = db.getChat(id)?.visitorid
        return db.getMessages(id).lastOrNull { !fromOperator || isOperatorMessage(it, visitorId) }
    }

    private fun isOperatorMessage(message: Message, visitorId: String?): Boolean =
        message.sender != null && message.sender != visitorId && !message.sender.contains("$")

    fun progressFlow(chatId: String): Flow<List<MessageProgress>> = db.progressFlow(chatId)

    fun saveProgress(progress: MessageProgress) = db.saveProgress(progress)

    /** Stores the message; one already stored under its unique id keeps its local id. */
    fun syncMessage(message: Message, notifyUpdate: Boolean = true) {
        val stored = message.uniqueID?.let { db.getMessageByUniqueId(it) }
        db.saveMessages(listOf(if (stored != null && stored.chatId == message.chatId) message.copy(id = stored.id) else message), notifyUpdate)
    }

    fun addMessages(messages: List<Message>, notifyUpdate: Boolean = true) = db.saveMessages(messages, notifyUpdate)

    /** Replaces the stored message by [change] of it; false when it is not stored. */
    fun updateMessage(chatId: String, messageId: String, change: (Message) -> Message): Boolean {
        val message = db.getMessage(chatId, messageId) ?: return false
        db.saveMessages(listOf(change(message)))
        return true
    }

    /** Deletes the message; one still being sent or uploaded only with [force]. */
    fun deleteMessage(chatId: String, messageId: String, force: Boolean): Boolean {
        val message = db.getMessage(chatId, messageId) ?: return false
        if (!force && (message.status == Message.MessageStatus.Sending || message.status == Message.MessageStatus.Uploading)) {
            return false
        }
        db.deleteMessages(chatId, listOf(messageId))
        db.deleteProgress(chatId, messageId)
        return true
    }

    fun deleteMessagesOfType(chatId: String, type: Message.Type) = db.deleteMessagesOfType(chatId, type)

    /** Marks the message read; the chat's unread count drops once for a message not read before. */
    fun readMessage(chatId: String?, messageId: String): Boolean {
        val id = chatId ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No chat")
        val message = db.getMessage(id, messageId) ?: return false
        if (message.isRead == true) return false
        db.saveMessages(listOf(message.copy(isRead = true)))
        val chat = db.getChat(id) ?: return true
        db.updateChat(id, ContentValues().apply { put("unread_count", maxOf(0, chat.unreadCount - 1)) })
        return true
    }

    fun getSyncData(chatId: String): MessageSyncData? = db.getSyncData(chatId)

    fun saveSyncData(chatId: String, data: MessageSyncData) = db.saveSyncData(chatId, data)

    /** Whether the app turned the message action on (all are on unless set off). */
    fun isActionEnabled(action: MessageAction): Boolean =
        LiveChatUtil.getPreferences()?.getBoolean("message_action_" + action.name.lowercase(), true) ?: true

    /**
     * Whether the chat's feedback card has expired: [fromLastMessage] counts the expiry time from the
     * chat's last message, else from the feedback card itself. A chat without a feedback card has none to expire.
     */
    fun isFeedbackExpired(fromLastMessage: Boolean, chatId: String): Boolean {
        val messages = db.getMessages(chatId)
        val card = messages.lastOrNull { it.messageType == Message.Type.Feedback } ?: return false
        val since = timeOf(if (fromLastMessage) messages.last() else card)
        val expiry = LiveChatUtil.getPreferences()?.getLong("feedback_expiry_millis", FEEDBACK_EXPIRY_MILLIS) ?: FEEDBACK_EXPIRY_MILLIS
        return System.currentTimeMillis() - since > expiry
    }

    private fun timeOf(message: Message) = message.serverTime?.takeIf { it > 0 } ?: message.clientTime

    fun deleteFeedbackCardsIfExpired(chatId: String, fromLastMessage: Boolean): Boolean {
        if (!isFeedbackExpired(fromLastMessage, chatId)) return false
        db.deleteMessagesOfType(chatId, Message.Type.Feedback)
        return true
    }

    /** Stops the message's upload or download: its job is cancelled and its progress dropped. */
    fun cancelTransfer(chatId: String, messageId: String) {
        UploadJobsHolder.uploadJobs.remove(chatId + "_" + messageId)?.cancel()
        db.deleteProgress(chatId, messageId)
        updateMessage(chatId, messageId) {
            if (it.status == Message.MessageStatus.Uploading) it.copy(status = Message.MessageStatus.UploadFailed) else it
        }
    }

    // Remote: the chat server (next step)

    private fun server(): Nothing = throw SalesIQException(-1, "The chat server is not reachable")

    /** Stores the message to send (an edit changes the edited message instead), then sends it. */
    suspend fun send(
        acknowledgementKey: String?, chatId: String?, visitorId: String, clientMessageId: String, messageUId: String?,
        content: String?, messageType: Message.Type, attachment: Message.Attachment?, extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?, files: List<java.io.File>?, isEdit: Boolean, isReply: Boolean,
    ): Message {
        val id = chatIdOf(acknowledgementKey, chatId)
        val edited = if (isEdit) messageUId?.let { db.getMessageByUniqueId(it) } else null
        val message = edited?.copy(content = content, isEdited = true) ?: Message(
            chatId = id, id = clientMessageId, acknowledgementKey = acknowledgementKey, messageType = messageType,
            status = if (files.isNullOrEmpty()) Message.MessageStatus.Sending else Message.MessageStatus.Uploading,
            sender = visitorId, content = content, attachment = attachment, extras = extras, respondedMessage = respondedMessage,
            replyTo = if (isReply) messageUId else null, repliedMessage = if (isReply) messageUId?.let { db.getMessageByUniqueId(it) } else null,
            clientTime = System.currentTimeMillis(),
        )
        db.saveMessages(listOf(message))
        server()
    }

    suspend fun sendAsOne(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>): Unit = server()

    suspend fun retry(chatId: String, messageId: String): Boolean = server()

    suspend fun refreshMessages(acknowledgementKey: String?, chatId: String?): Unit = server()

    suspend fun deleteFromRemote(conversationId: String, messageUId: String): Unit = server()

    suspend fun syncTranscript(
        conversationId: String?, acknowledgementKey: String?, chatId: String, visitorId: String?, messageId: String?,
        fromTime: Long?, toTime: Long?, forceRefresh: Boolean, syncType: messagesusecases.SyncMessagesTranscript.SyncType,
    ): MessageSyncData = server()

    companion object {
        const val FEEDBACK_EXPIRY_MILLIS = 24 * 60 * 60 * 1000L

        @Volatile
        private var instance: MessagesRepository? = null

        @JvmStatic
        fun getInstance(application: Application = MobilistenInitProvider.application()!!): MessagesRepository =
            synchronized(this) {
                instance?.takeIf { it.application === application } ?: MessagesRepository(application).also { instance = it }
            }
    }
}
