package errors

import app.chat.error.*

/** Maps a failed result's code to the chat error value that tells it. */
object SalesIQError {
    enum class Module { Conversations, Messages }

    // The first match wins, so if two values share a code, the one earlier in this list is
    // returned.
    private val values: List<ChatError> = listOf(
        AccessDeniedToInitiateChatError.INSTANCE, ChatOperationNotAvailableError.INSTANCE,
        ConversationDeletedError.INSTANCE, EmailFieldIsMandatoryError.INSTANCE, EmptyMessageSendingFailedError.INSTANCE,
        FileContentTypeNotSupportedError.INSTANCE, FileFormatNotSupportedError.INSTANCE,
        FileUploadSizeLimitExceededError.INSTANCE, GeneralError.INSTANCE, InvalidArticleLanguageIdError.INSTANCE,
        InvalidFileTypeError.INSTANCE, InvalidLanguageCodeError.INSTANCE, InvalidResourceError.INSTANCE,
        LanguageNotEnabledError.INSTANCE, MentionedDepartmentNotMappedError.INSTANCE,
        MessageAlreadyDeliveredError.INSTANCE, MessageSendingFailedError.INSTANCE,
        MobileSessionUnavailableError.INSTANCE, NameFieldIsMandatoryError.INSTANCE,
        NoConversationDetailsFoundError.INSTANCE, OperatorNotInDepartmentError.INSTANCE,
        PhoneFieldIsMandatoryError.INSTANCE, PlanResourceLimitReachedError.INSTANCE, ResourceLimitReachedError.INSTANCE,
        SessionUnavailableError.INSTANCE, UnableToCreateConversationOutsideBusinessHoursError.INSTANCE,
        UnknownError.INSTANCE, UnsupportedArticleLanguageCodeError.INSTANCE,
    )

    /** The value whose code matches; a code no value has (and -1) gives [GenericError]. */
    @JvmStatic
    fun from(error: result.SalesIQResult.Error, module: Module): ChatError =
        values.firstOrNull { it.code != -1 && it.code == error.code } ?: GenericError.INSTANCE
}

/** A failure with a server or SDK error code. */
class SalesIQException(val code: Int, message: String? = null) : Exception(message)

/**
 * -10 and -11 sit apart from -2, -3 and -4 below. A new code must not reuse any of them.
 */
enum class ErrorCode(val code: Int) { NO_BOT(-10), NO_CHAT(-11) }

/** Failures the user is not told about: a message send dropped on purpose (cancelled, already sent). */
object IgnoredMessageError { const val code = -2 }

/** A transcript sync dropped because the chat is gone or the same page is already stored. */
object IgnoredSyncError { const val code = -3 }

/** A conversation call dropped because the chat is already closed. */
object IgnoredConversationError { const val code = -4 }
