/*
 * Exposes each conversation operation as a small invokable use case that passes its arguments
 * unchanged to ConversationsRepository and wraps the call in SalesIQResult.of, so callers get a
 * SalesIQResult rather than the repository's raw value. The classes that join a conversation,
 * leave one as missed or start one are suspend and must be called from a coroutine; the others are
 * plain calls. None of them keeps any state besides the repository it is given.
 */
package conversationsusecases

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import conversationsdata.ConversationsRepository
import result.SalesIQResult

// The use cases of the visitor's chats: each does its one job through the repository.

class GetFlowMessage(private val repository: ConversationsRepository) {
    /** The chat's state that a line of the chat flow tells. */
    enum class Type { Waiting, Missed, Ended }

    /**
     * The Type value picks which flow line the repository returns for the chat: Waiting, Missed or
     * Ended.
     */
    operator fun invoke(chatId: String, type: Type): SalesIQResult<String> = SalesIQResult.of { repository.getFlowMessage(chatId, type) }
}

class JoinConversation(private val repository: ConversationsRepository) {
    /**
     * Takes both the chat id and the conversation id, and needs a coroutine because it awaits
     * repository.join.
     */
    suspend operator fun invoke(chatId: String, conversationId: String): SalesIQResult<Unit> =
        SalesIQResult.of { repository.join(chatId, conversationId) }
}

class LeaveAsMissedConversation(private val repository: ConversationsRepository) {
    /**
     * Only visitorInfo may be null here; the result carries the repository's LeaveMessageResponse.
     */
    suspend operator fun invoke(
        chatId: String, acknowledgementKey: String, departmentId: String, message: String, visitorInfo: String?,
    ): SalesIQResult<LeaveMessageResponse> =
        SalesIQResult.of { repository.leaveAsMissed(chatId, acknowledgementKey, departmentId, message, visitorInfo) }
}

class LoadDraftMessageIntoConversationFromForms(private val repository: ConversationsRepository) {
    /**
     * The Boolean is exactly what loadDraftIntoConversation returns for the chat.
     */
    operator fun invoke(chatId: String): SalesIQResult<Boolean> = SalesIQResult.of { repository.loadDraftIntoConversation(chatId) }
}

class SaveDraftMessage(private val repository: ConversationsRepository) {
    /**
     * A null draftMessage is passed on to the repository as it is.
     */
    operator fun invoke(chatId: String, draftMessage: String?): SalesIQResult<Unit> =
        SalesIQResult.of { repository.saveDraft(chatId, draftMessage) }
}

class StartNewConversation(private val repository: ConversationsRepository) {
    /**
     * The acknowledgement key comes first and the chat id second, the same order repository.start
     * takes; chatId, question, additionalData and languageCode may be null.
     */
    suspend operator fun invoke(
        acknowledgementKey: String, chatId: String?, departmentId: String, isBotChat: Boolean, isProactive: Boolean,
        question: String?, additionalData: String?, languageCode: String?,
    ): SalesIQResult<SalesIQChat> = SalesIQResult.of {
        repository.start(acknowledgementKey, chatId, departmentId, isBotChat, isProactive, question, additionalData, languageCode)
    }
}

class UpdateConversation(private val repository: ConversationsRepository) {
    /**
     * Both the chat id and the unread count may be null and are passed through unchanged.
     */
    operator fun invoke(chatId: String?, unreadCount: Int?): SalesIQResult<Unit> =
        SalesIQResult.of { repository.updateUnreadCount(chatId, unreadCount) }
}
