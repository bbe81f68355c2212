package messagesdata

import android.app.Application
import android.content.ContentValues
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatDbProvider
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatPollProvider
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import database.ChatDatabase
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import errors.ErrorCode
import errors.IgnoredMessageError
import java.io.File
import errors.SalesIQException
import kotlinx.coroutines.flow.Flow
import messageactions.MessageAction

/** The chat's messages: stored in [ChatDatabase]. */
class MessagesRepository private constructor(private val application: Application) {

    /**
     * The database is looked up on each access; the repository holds no handle of its own.
     */
    private val db: ChatDatabase get() = ChatDbProvider()

    /** The chat id given, else the id of the chat whose conversation id is the acknowledgement key. */
    fun chatIdOf(acknowledgementKey: String?, chatId: String?): String =
        chatId ?: db.getChat(acknowledgementKey)?.chid ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No chat for $acknowledgementKey")

    /**
     * Throws SalesIQException with NO_CHAT when neither id leads to a chat.
     */
    fun messagesFlow(acknowledgementKey: String?, chatId: String?, type: Message.Type? = null): Flow<List<Message>> =
        db.messagesFlow(chatIdOf(acknowledgementKey, chatId), type)

    fun getMessages(chatId: String): List<Message> = db.getMessages(chatId)

    fun getMessage(chatId: String, messageId: String): Message? = db.getMessage(chatId, messageId)

    /**
     * Top takes the first of the stored list and every other position the last. Both are null for
     * an empty chat.
     */
    fun getMessage(acknowledgementKey: String?, chatId: String?, position: Message.Position): Message? =
        db.getMessages(chatIdOf(acknowledgementKey, chatId)).let { if (position == Message.Position.Top) it.firstOrNull() else it.lastOrNull() }

    /** The last message; with [fromOperator], the last one an operator sent (not the visitor, not the app). */
    fun getLastMessage(acknowledgementKey: String?, chatId: String?, fromOperator: Boolean): Message? {
        val id = chatIdOf(acknowledgementKey, chatId)
        val visitorId = db.getChat(id)?.visitorid
        // Without fromOperator this is the last message of any sender. It is null when none
        // matches.
        return db.getMessages(id).lastOrNull { !fromOperator || isOperatorMessage(it, visitorId) }
    }

    /**
     * A sender containing "$" counts as the app. With a null visitor id, the visitor's own
     * messages count as operator messages too.
     */
    private fun isOperatorMessage(message: Message, visitorId: String?): Boolean =
        message.sender != null && message.sender != visitorId && !message.sender.contains("$")

    fun progressFlow(chatId: String): Flow<List<MessageProgress>> = db.progressFlow(chatId)

    fun saveProgress(progress: MessageProgress) = db.saveProgress(progress)

    fun deleteProgress(chatId: String, messageId: String) = db.deleteProgress(chatId, messageId)

    /** Stores the message; one already stored under its unique id keeps its local id. */
    fun syncMessage(message: Message, notifyUpdate: Boolean = true) {
        // Only a stored message of the same chat lends its id. A match in another chat is saved
        // under the incoming id.
        val stored = message.uniqueID?.let { db.getMessageByUniqueId(it) }
        // Keeping the stored local id puts the server copy under the id the chat already shows it
        // with.
        db.saveMessages(listOf(if (stored != null && stored.chatId == message.chatId) message.copy(id = stored.id) else message), notifyUpdate)
    }

    fun addMessages(messages: List<Message>, notifyUpdate: Boolean = true) = db.saveMessages(messages, notifyUpdate)

    /** Replaces the stored message by [change] of it; false when it is not stored. One at a time: two updates of a message both hold. */
    @Synchronized
    fun updateMessage(chatId: String, messageId: String, change: (Message) -> Message): Boolean {
        // Read, change and save run under the repository's lock. Saves made directly through db do
        // not take it.
        val message = db.getMessage(chatId, messageId) ?: return false
        db.saveMessages(listOf(change(message)))
        return true
    }

    /** Deletes the message; one still being sent or uploaded only with [force]. */
    fun deleteMessage(chatId: String, messageId: String, force: Boolean): Boolean {
        val message = db.getMessage(chatId, messageId) ?: return false
        // A message in flight is kept unless forced, since a successful send saves it again when
        // it completes.
        if (!force && (message.status == Message.MessageStatus.Sending || message.status == Message.MessageStatus.Uploading)) {
            return false
        }
        db.deleteMessages(chatId, listOf(messageId))
        // Its progress row goes too, so no progress is left for a deleted message.
        db.deleteProgress(chatId, messageId)
        return true
    }

    fun deleteMessagesOfType(chatId: String, type: Message.Type) = db.deleteMessagesOfType(chatId, type)

    /** Marks the message read; the chat's unread count drops once for a message not read before. */
    fun readMessage(chatId: String?, messageId: String): Boolean {
        // A null chat id throws NO_CHAT rather than returning false.
        val id = chatId ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No chat")
        val message = db.getMessage(id, messageId) ?: return false
        // An already read message returns false, so the server is not told again and the count is
        // not lowered twice.
        if (message.isRead == true) return false
        db.saveMessages(listOf(message.copy(isRead = true)))
        // Without a stored chat, the message still counts as newly read.
        val chat = db.getChat(id) ?: return true
        // Clamped at 0: a count of 0 stays 0, not -1.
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
        // The newest feedback card decides the expiry.
        val card = messages.lastOrNull { it.messageType == Message.Type.Feedback } ?: return false
        // messages.last() cannot fail here, as the list holds at least the card.
        val since = timeOf(if (fromLastMessage) messages.last() else card)
        val expiry = LiveChatUtil.getPreferences()?.getLong("feedback_expiry_millis", FEEDBACK_EXPIRY_MILLIS) ?: FEEDBACK_EXPIRY_MILLIS
        // With the default of 24 h, a card 25 hours old is expired. A time of 0 counts as long
        // expired.
        return System.currentTimeMillis() - since > expiry
    }

    /**
     * A server time of 0 or less, or none at all, falls back to the client's time.
     */
    private fun timeOf(message: Message) = message.serverTime?.takeIf { it > 0 } ?: message.clientTime

    fun deleteFeedbackCardsIfExpired(chatId: String, fromLastMessage: Boolean): Boolean {
        if (!isFeedbackExpired(fromLastMessage, chatId)) return false
        // Every feedback card of the chat is deleted, not only the newest.
        db.deleteMessagesOfType(chatId, Message.Type.Feedback)
        return true
    }

    /** Stops the message's upload or download: its job is cancelled and its progress dropped. */
    fun cancelTransfer(chatId: String, messageId: String) {
        // Jobs are keyed "chatId_messageId". With no job, the progress is still cleared.
        UploadJobsHolder.uploadJobs.remove(chatId + "_" + messageId)?.cancel()
        db.deleteProgress(chatId, messageId)
        updateMessage(chatId, messageId) {
            // Only an upload is marked failed; any other status is left as it is.
            if (it.status == Message.MessageStatus.Uploading) it.copy(status = Message.MessageStatus.UploadFailed) else it
        }
    }

    // Remote: the chat server

    private val gson = Gson()

    /** The conversation id of the chat: its stored one, else the acknowledgement key it was opened with. */
    fun conversationOf(chatId: String, acknowledgementKey: String? = null): String =
        db.getChat(chatId)?.convID ?: acknowledgementKey ?: throw SalesIQException(ErrorCode.NO_CHAT.code, "No conversation for $chatId")

    /** Stores the message to send (an edit changes the edited message instead), then sends it; a failed send is marked failed. */
    suspend fun send(
        acknowledgementKey: String?, chatId: String?, visitorId: String, clientMessageId: String, messageUId: String?,
        content: String?, messageType: Message.Type, attachment: Message.Attachment?, extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?, files: List<File>?, isEdit: Boolean, isReply: Boolean,
    ): Message {
        val id = chatIdOf(acknowledgementKey, chatId)
        // An edit whose target is not stored under that unique id goes out as a new message
        // instead.
        val edited = if (isEdit) messageUId?.let { db.getMessageByUniqueId(it) } else null
        if (edited != null) {
            // The stored copy takes the content the server answers with, not the text that was
            // sent.
            val answer = chatCall("PUT", "/conversations/" + conversationOf(id, acknowledgementKey) + "/messages/" + edited.uniqueID, JsonObject().apply { addProperty("content", content) })
            return edited.copy(content = answer.asJsonObject.text("content"), isEdited = true).also { db.saveMessages(listOf(it)) }
        }
        // Stored before sending so the chat shows it at once; it is Uploading when files come
        // along.
        val message = Message(
            chatId = id, id = clientMessageId, acknowledgementKey = acknowledgementKey, messageType = messageType,
            status = if (files.isNullOrEmpty()) Message.MessageStatus.Sending else Message.MessageStatus.Uploading,
            sender = visitorId, content = content, attachment = attachment, respondedMessage = respondedMessage,
            extras = files?.firstOrNull()?.let { (extras ?: Message.Extras()).copy(localFilePath = it.path) } ?: extras,
            replyTo = if (isReply) messageUId else null, repliedMessage = if (isReply) messageUId?.let { db.getMessageByUniqueId(it) } else null,
            clientTime = System.currentTimeMillis(),
        )
        db.saveMessages(listOf(message))
        // Only the first file is sent and recorded.
        return post(message, files?.firstOrNull())
    }

    /** Sends a stored message (with its file, whose progress is kept while the body is written), and stores it as sent or failed. */
    private suspend fun post(message: Message, file: File?): Message {
        val body = JsonObject().apply {
            addProperty("client_message_id", message.id)
            addProperty("sender", message.sender)
            addProperty("content", message.content)
            addProperty("type", message.messageType.name)
            addProperty("reply_to", message.replyTo)
            message.attachment?.let { add("attachment", gson.toJsonTree(it)) }
            message.respondedMessage?.let { add("responded_message", gson.toJsonTree(it)) }
            message.extras?.chainedMessageIds?.let { add("chained_ids", gson.toJsonTree(it)) }
            if (file != null) {
                // The whole file is read into memory and sent inline as Base64, about a third
                // larger: 3 MB becomes 4 MB.
                addProperty("file", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                addProperty("file_name", file.name)
            }
        }
        // Progress starts at 0 before the call, so the upload shows as soon as it begins.
        if (file != null) db.saveProgress(MessageProgress(message.chatId, message.id, 0))
        try {
            val answer = chatCall("POST", "/conversations/" + conversationOf(message.chatId, message.acknowledgementKey) + "/messages", body) { percent ->
                if (file != null) db.saveProgress(MessageProgress(message.chatId, message.id, percent))
            }.asJsonObject
            // The server's url and size replace the local attachment's; its other fields stay the
            // client's. With no local attachment the server's is taken whole.
            val sent = message.copy(
                uniqueID = answer.text("id"), serverTime = answer.long("time"), status = Message.MessageStatus.Sent,
                attachment = answer.toMessage(message.chatId, null).attachment?.let { a -> message.attachment?.copy(url = a.url, size = a.size) ?: a },
            )
            db.saveMessages(listOf(sent))
            // Progress is dropped only after the sent copy is saved.
            db.deleteProgress(sent.chatId, sent.id)
            return sent
        } catch (e: Throwable) {
            // Cancellation lands here too: the message is marked failed and the cancellation
            // rethrown.
            db.deleteProgress(message.chatId, message.id)
            // Done through updateMessage, so a message deleted meanwhile is not stored again.
            updateMessage(message.chatId, message.id) {
                it.copy(status = if (file != null) Message.MessageStatus.UploadFailed else Message.MessageStatus.Failed)
            }
            throw e
        }
    }

    /** The messages become one chained message (the first one's id, the contents a line each), sent at once. */
    suspend fun sendAsOne(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>) {
        // An empty list throws IgnoredMessageError.
        val first = messages.firstOrNull() ?: throw SalesIQException(IgnoredMessageError.code, "Nothing to send")
        val chained = first.copy(
            acknowledgementKey = acknowledgementKey, sender = visitorId, status = Message.MessageStatus.Sending,
            content = messages.joinToString("\n") { it.content.orEmpty() }, isChainedMessage = true,
            extras = (first.extras ?: Message.Extras()).copy(chainedMessageIds = messages.map { it.id }),
        )
        // The parts go before the chained message is saved. It reuses the first part's id, so
        // deleting them afterwards would remove it.
        db.deleteMessages(chatId, messages.map { it.id })
        db.saveMessages(listOf(chained))
        // A failed send throws through; the sent message is not returned.
        post(chained, null)
    }

    /** Sends a failed message again; one that is not failed is left alone (false). */
    suspend fun retry(chatId: String, messageId: String): Boolean {
        val message = db.getMessage(chatId, messageId) ?: throw SalesIQException(IgnoredMessageError.code, "No message $messageId")
        // A message that is not failed throws rather than returning false. False comes only from a
        // post whose status is not Sent.
        if (!Message.MessageStatus.isFailed(message.status)) {
            throw SalesIQException(IgnoredMessageError.code, "Message $messageId is not failed")
        }
        // A local file that no longer exists turns the retry into a send without a file.
        val file = message.extras?.localFilePath?.let { File(it) }?.takeIf { it.exists() }
        val retried = message.copy(status = if (file != null) Message.MessageStatus.Uploading else Message.MessageStatus.Sending)
        db.saveMessages(listOf(retried))
        return post(retried, file).status == Message.MessageStatus.Sent
    }

    /** Brings the chat's conversation and newest messages from the server. */
    suspend fun refreshMessages(acknowledgementKey: String?, chatId: String?) {
        // With no key the conversation comes from the chat. A null chatId with no key throws
        // NO_CHAT.
        ChatPollProvider().poll(acknowledgementKey ?: conversationOf(chatIdOf(null, chatId)), chatId)
    }

    suspend fun deleteFromRemote(conversationId: String, messageUId: String) {
        // The local copy is only flagged deleted, and only after the server call succeeds.
        chatCall("DELETE", "/conversations/$conversationId/messages/$messageUId")
        db.getMessageByUniqueId(messageUId)?.let { db.saveMessages(listOf(it.copy(isDeleted = true))) }
    }

    /** Tells the server that the visitor read a message an operator sent. */
    suspend fun readOnServer(chatId: String, messageId: String) {
        val message = db.getMessage(chatId, messageId) ?: return
        // Only operator messages that have a server id are reported.
        if (message.uniqueID != null && isOperatorMessage(message, db.getChat(chatId)?.visitorid)) {
            chatCall("POST", "/conversations/" + conversationOf(chatId, message.acknowledgementKey) + "/messages/" + message.uniqueID + "/read")
        }
    }

    /**
     * Fetches a page of the transcript: Top gives older messages than the oldest stored (or than
     * [messageId] / [toTime]), Bottom newer ones than [fromTime] or the newest stored. The messages
     * are stored and the chat's paging flags set.
     */
    suspend fun syncTranscript(
        conversationId: String?, acknowledgementKey: String?, chatId: String, visitorId: String?, messageId: String?,
        fromTime: Long?, toTime: Long?, forceRefresh: Boolean, syncType: messagesusecases.SyncMessagesTranscript.SyncType,
    ): MessageSyncData {
        val conversation = conversationId ?: conversationOf(chatId, acknowledgementKey)
        val stored = db.getMessages(chatId)
        // Top sends toTime first, else the time of messageId, else the oldest stored unless
        // forceRefresh. With none of these, no to_time is sent. Bottom with nothing stored asks
        // from 0, the start of the chat.
        val query = if (syncType == messagesusecases.SyncMessagesTranscript.SyncType.Top) {
            val before = toTime ?: messageId?.let { id -> stored.firstOrNull { it.id == id }?.let(::timeOf) }
                ?: stored.firstOrNull()?.takeUnless { forceRefresh }?.let(::timeOf)
            "?sync_type=Top" + (before?.let { "&to_time=$it" } ?: "")
        } else {
            "?sync_type=Bottom&from_time=" + (fromTime ?: stored.lastOrNull()?.let(::timeOf) ?: 0L)
        }
        val answer = chatCall("GET", "/conversations/$conversation/messages$query").asJsonObject
        // Each message goes through syncMessage, so one already stored keeps its local id.
        answer.getAsJsonArray("messages").forEach { syncMessage(it.asJsonObject.toMessage(chatId, conversation)) }
        val previous = db.getSyncData(chatId) ?: MessageSyncData()
        val data = if (syncType == messagesusecases.SyncMessagesTranscript.SyncType.Top) {
            // Each sync type sets only its own flag and keeps the other. Top stores the inverse:
            // no more at the top means all were received.
            previous.copy(isAllMessagesReceivedFromTop = !answer.get("has_more_top").asBoolean)
        } else {
            previous.copy(hasMoreDataAvailableAtBottom = answer.get("has_more_bottom").asBoolean)
        }
        db.saveSyncData(chatId, data)
        return data
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
        const val FEEDBACK_EXPIRY_MILLIS = 24 * 60 * 60 * 1000L

        @Volatile
        private var instance: MessagesRepository? = null

        /**
         * The default throws if MobilistenInitProvider has no application yet.
         */
        @JvmStatic
        fun getInstance(application: Application = MobilistenInitProvider.application()!!): MessagesRepository =
            synchronized(this) {
                // A different Application replaces the held instance. The lock keeps two callers
                // from building two.
                instance?.takeIf { it.application === application } ?: MessagesRepository(application).also { instance = it }
            }
    }
}
