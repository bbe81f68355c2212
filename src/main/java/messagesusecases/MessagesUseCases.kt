/*
 * Each class wraps one message operation of MessagesRepository behind an invoke or named method
 * and returns the outcome as a SalesIQResult built by SalesIQResult.of, apart from
 * IsFeedbackExpired, which uses SalesIQResult.success. A class holds only the repository it is
 * given and keeps no state of its own. The suspend ones (send, retry, send as one, transcript
 * sync, refresh, read, remote delete) reach the chat server through the repository and must run in
 * a coroutine. The others work on the stored messages, upload jobs and preferences.
 */
package messagesusecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import kotlinx.coroutines.flow.Flow
import messageactions.MessageAction
import messagesdata.MessagesRepository
import result.SalesIQResult
import java.io.File

// The use cases of the chat's messages: each does its one job through the repository.

class AddMessages(private val repository: MessagesRepository) {
    /**
     * Saves the messages as given, with no merge by unique id; SyncMessage keeps an already stored
     * message's local id instead.
     */
    operator fun invoke(messages: List<Message>, notifyUpdate: Boolean = true): SalesIQResult<Unit> =
        SalesIQResult.of { repository.addMessages(messages, notifyUpdate) }
}

class CancelMessageTransfer(private val repository: MessagesRepository) {
    /**
     * Cancels the job keyed chatId_messageId (chat "c1", message "m9" gives "c1_m9"), drops its
     * progress, and turns an Uploading message into UploadFailed while other statuses stay.
     */
    operator fun invoke(chatId: String, messageId: String): SalesIQResult<Unit> =
        SalesIQResult.of { repository.cancelTransfer(chatId, messageId) }
}

class DeleteFeedbackCardsIfExpiredUseCase(private val repository: MessagesRepository) {
    /**
     * Deletes all Feedback messages only when the chat's last feedback card has expired (24 hours
     * unless the preferences set another time); a chat with no feedback card gives false.
     */
    operator fun invoke(chatId: String, fromLastMessage: Boolean): SalesIQResult<Boolean> =
        SalesIQResult.of { repository.deleteFeedbackCardsIfExpired(chatId, fromLastMessage) }
}

class DeleteMessage(private val repository: MessagesRepository) {
    /**
     * False when the message is not stored, or is Sending or Uploading without force; otherwise
     * the message and its progress are both deleted.
     */
    operator fun invoke(chatId: String, messageId: String, force: Boolean): SalesIQResult<Boolean> =
        SalesIQResult.of { repository.deleteMessage(chatId, messageId, force) }

    fun deleteByType(chatId: String, messageType: Message.Type): SalesIQResult<Unit> =
        SalesIQResult.of { repository.deleteMessagesOfType(chatId, messageType) }

    /**
     * The server call comes first; only after it returns is the local copy found by unique id
     * marked deleted, not removed.
     */
    suspend fun deleteFromRemote(conversationId: String, messageUId: String): SalesIQResult<Unit> =
        SalesIQResult.of { repository.deleteFromRemote(conversationId, messageUId) }
}

class GetLastMessage(private val repository: MessagesRepository) {
    /**
     * With fromOperator, messages with no sender, from the visitor or with a '$' in the sender are
     * skipped.
     */
    operator fun invoke(acknowledgementKey: String?, chatId: String?, fromOperator: Boolean = false): SalesIQResult<Message?> =
        SalesIQResult.of { repository.getLastMessage(acknowledgementKey, chatId, fromOperator) }
}

class GetMessageDataTransferProgressUseCase(private val repository: MessagesRepository) {
    operator fun invoke(chatId: String): SalesIQResult<Flow<List<MessageProgress>>> =
        SalesIQResult.of { repository.progressFlow(chatId) }
}

class GetMessageUseCase(private val repository: MessagesRepository) {
    /**
     * Top gives the first stored message and any other position the last; null when the chat has
     * none.
     */
    operator fun invoke(acknowledgementKey: String?, chatId: String?, position: Message.Position): SalesIQResult<Message?> =
        SalesIQResult.of { repository.getMessage(acknowledgementKey, chatId, position) }
}

class GetMessagesUseCase(private val repository: MessagesRepository) {
    /**
     * The chat id is resolved before the flow is made, so an unknown acknowledgement key with no
     * chat id fails here, not on collection.
     */
    operator fun invoke(acknowledgementKey: String?, chatId: String?): SalesIQResult<Flow<List<Message>>> =
        SalesIQResult.of { repository.messagesFlow(acknowledgementKey, chatId) }

    fun getByType(acknowledgementKey: String?, chatId: String?, type: Message.Type): SalesIQResult<Flow<List<Message>>> =
        SalesIQResult.of { repository.messagesFlow(acknowledgementKey, chatId, type) }
}

class GetTopAndBottomSyncCompletionData(private val repository: MessagesRepository) {
    /**
     * Null when no paging flags are stored for the chat.
     */
    operator fun invoke(chatId: String): SalesIQResult<MessageSyncData?> = SalesIQResult.of { repository.getSyncData(chatId) }
}

/**
 * Hands out the repository's check itself, so the stored messages are read each time the returned
 * function is called, not here.
 */
class IsFeedbackExpired(private val repository: MessagesRepository) {
    /** The check of one chat's feedback expiry: (count from the last message, chat id) -> expired. */
    operator fun invoke(): SalesIQResult<(Boolean, String) -> Boolean> = SalesIQResult.success(repository::isFeedbackExpired)
}

class MessageActionUseCases(private val repository: MessagesRepository) {
    /**
     * An action counts as on unless its preference is false, e.g. message_action_delete for
     * Delete.
     */
    operator fun invoke(action: MessageAction): SalesIQResult<Boolean> = SalesIQResult.of { repository.isActionEnabled(action) }
}

class ReadMessage(private val repository: MessagesRepository) {
    suspend operator fun invoke(chatId: String?, messageId: String): SalesIQResult<Boolean> =
        SalesIQResult.of {
            // Only a message not read before is reported, and readOnServer posts only for an
            // operator message with a unique id; chatId!! holds because readMessage throws on a
            // null chat id first.
            repository.readMessage(chatId, messageId).also { isNewlyRead -> if (isNewlyRead) repository.readOnServer(chatId!!, messageId) }
        }
}

class RefreshMessages(private val repository: MessagesRepository) {
    /**
     * Polls with the acknowledgement key, else the stored conversation id of chatId; with both
     * null, chatIdOf throws.
     */
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String?): SalesIQResult<Unit> =
        SalesIQResult.of { repository.refreshMessages(acknowledgementKey, chatId) }
}

class RetrySendingMessageUseCase(private val repository: MessagesRepository) {
    /**
     * A message that is not failed throws rather than giving false; its local file is sent again
     * only if it still exists.
     */
    suspend operator fun invoke(chatId: String, messageId: String): SalesIQResult<Boolean> =
        SalesIQResult.of { repository.retry(chatId, messageId) }
}

class SendAllMessageAsSingleMessage(private val repository: MessagesRepository) {
    /**
     * An empty list throws; the messages are deleted locally and replaced by one chained message
     * (the first one's id, contents joined by newlines) before it is posted.
     */
    suspend operator fun invoke(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>): SalesIQResult<Unit> =
        SalesIQResult.of { repository.sendAsOne(acknowledgementKey, chatId, visitorId, messages) }
}

class SendMessage(private val repository: MessagesRepository) {
    /** [messageUId] is the message replied to ([isReply]) or edited ([isEdit]). */
    suspend operator fun invoke(
        acknowledgementKey: String?,
        chatId: String?,
        visitorId: String,
        clientMessageId: String,
        messageUId: String?,
        content: String?,
        messageType: Message.Type,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage? = null,
        files: List<File>? = null,
        isEdit: Boolean = false,
        isReply: Boolean = false,
    ): SalesIQResult<Message> = SalesIQResult.of {
        // With isEdit and a stored message under messageUId, only its content is changed on the
        // server; otherwise a new message is stored as Sending, or Uploading when files is not
        // empty, and only the first file is sent.
        repository.send(
            acknowledgementKey, chatId, visitorId, clientMessageId, messageUId, content, messageType, attachment, extras,
            respondedMessage, files, isEdit, isReply,
        )
    }
}

class SyncMessage(private val repository: MessagesRepository) {
    /**
     * A message already stored under the same unique id in the same chat keeps its local id.
     */
    operator fun invoke(message: Message, notifyUpdate: Boolean = true): SalesIQResult<Unit> =
        SalesIQResult.of { repository.syncMessage(message, notifyUpdate) }
}

class SyncMessagesTranscript(private val repository: MessagesRepository) {
    /** Top fetches older messages than the stored ones, Bottom newer ones. */
    enum class SyncType { Top, Bottom }

    /**
     * Top without toTime or messageId pages before the oldest stored message, or with no bound
     * when forceRefresh is set; Bottom starts after fromTime, else the newest stored message's
     * time, else 0.
     */
    suspend operator fun invoke(
        conversationId: String?,
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String?,
        messageId: String?,
        fromTime: Long?,
        toTime: Long?,
        forceRefresh: Boolean,
        syncType: SyncType,
    ): SalesIQResult<MessageSyncData> = SalesIQResult.of {
        repository.syncTranscript(conversationId, acknowledgementKey, chatId, visitorId, messageId, fromTime, toTime, forceRefresh, syncType)
    }
}

class UpdateMessageExtras(private val repository: MessagesRepository) {
    /**
     * Replaces the extras whole, so null clears them; false when the message is not stored.
     */
    operator fun invoke(chatId: String, messageId: String, extras: Message.Extras?): SalesIQResult<Boolean> =
        SalesIQResult.of { repository.updateMessage(chatId, messageId) { it.copy(extras = extras) } }
}

class UpdateMessageStatus(private val repository: MessagesRepository) {
    /**
     * The repository runs one update at a time, so a status change and an extras change made
     * together both hold.
     */
    operator fun invoke(chatId: String, messageId: String, status: Message.MessageStatus): SalesIQResult<Boolean> =
        SalesIQResult.of { repository.updateMessage(chatId, messageId) { it.copy(status = status) } }
}

class UpdateMessageTypingStatus(private val repository: MessagesRepository) {
    /**
     * The default false clears the typing flag.
     */
    fun update(chatId: String, messageId: String, isTyping: Boolean = false): SalesIQResult<Boolean> =
        SalesIQResult.of { repository.updateMessage(chatId, messageId) { it.copy(isTyping = isTyping) } }
}
