/*
 * Keeps the state of one open chat and turns the chat screen's actions into use-case calls over
 * shared message, conversation, trigger and common repositories. The current chat is identified by
 * an acknowledgement key plus a chat id. setAndRefreshCurrentConversationData switches them and
 * restarts the message-loading and transfer-progress collectors that feed the public StateFlows.
 * Edit and reply targets live in mutable flows plus a dismiss flag: while an edit is pending,
 * incoming messages are not synced, and a send clears these targets afterwards. Work runs either
 * in viewModelScope, which ends when the ViewModel is cleared, or in the app scope, which outlives
 * it. Results come back through callbacks, local broadcasts and toasts.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Application
import android.content.Intent
import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callbackresults.CallbackError
import callbackresults.CallbackResult
import callbacks.ChatCallbacks
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FileStorageUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.UploadJobsHolder
import com.zoho.salesiqembed.ZohoSalesIQ
import commondata.CommonRepository
import commonusecases.LogDebugInfo
import connectivity.ConnectivityState
import conversationsdata.ConversationsRepository
import conversationsusecases.GetFlowMessage
import conversationsusecases.JoinConversation
import conversationsusecases.LeaveAsMissedConversation
import conversationsusecases.LoadDraftMessageIntoConversationFromForms
import conversationsusecases.SaveDraftMessage
import conversationsusecases.StartNewConversation
import conversationsusecases.UpdateConversation
import debuginfo.DebugInfoData
import app.chat.error.GenericError
import errors.IgnoredConversationError
import errors.IgnoredMessageError
import errors.IgnoredSyncError
import errors.SalesIQError
import extensions.isNotNull
import extensions.isNotNullAndNotEmpty
import extensions.isNull
import extensions.orDefault
import extensions.orFalse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import locale.LocaleUtil
import messageactions.MessageAction
import messagesdata.MessagesRepository
import messagesusecases.AddMessages
import messagesusecases.CancelMessageTransfer
import messagesusecases.DeleteFeedbackCardsIfExpiredUseCase
import messagesusecases.DeleteMessage
import messagesusecases.GetLastMessage
import messagesusecases.GetMessageDataTransferProgressUseCase
import messagesusecases.GetMessageUseCase
import messagesusecases.GetMessagesUseCase
import messagesusecases.GetTopAndBottomSyncCompletionData
import messagesusecases.IsFeedbackExpired
import messagesusecases.MessageActionUseCases
import messagesusecases.ReadMessage
import messagesusecases.RefreshMessages
import messagesusecases.RetrySendingMessageUseCase
import messagesusecases.SendAllMessageAsSingleMessage
import messagesusecases.SendMessage
import messagesusecases.SyncMessage
import messagesusecases.SyncMessagesTranscript
import messagesusecases.UpdateMessageExtras
import messagesusecases.UpdateMessageStatus
import messagesusecases.UpdateMessageTypingStatus
import result.SalesIQResult
import scopes.AppScopeProvider
import threads.AppSyncThread
import utsusecases.InitiateTrigger
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**
 * Nearly every member is either a lazily built use case or a state holder. Public methods only
 * read that state or launch coroutines that call a use case, so no repository work happens on the
 * calling thread except in the runBlocking variants.
 */
@Keep
class ChatViewModel : ViewModel() {
    /**
     * The repositories are resolved on first access. Three come from getInstance and are shared,
     * while the trigger repository is built fresh for this ViewModel.
     */
    private val messagesRepository: MessagesRepository by lazy {
        MessagesRepository.getInstance()
    }

    private val conversationsRepository: ConversationsRepository by lazy {
        ConversationsRepository.getInstance()
    }

    private val utsRepository: UTSRepository by lazy {
        UTSRepository()
    }

    private val commonRepository: CommonRepository by lazy {
        CommonRepository.getInstance()
    }

    /**
     * Each use case is created the first time its method runs and is then reused for the
     * ViewModel's lifetime, so one that is never used costs nothing.
     */
    private val startNewConversation by lazy { StartNewConversation(conversationsRepository) }

    private val getFlowMessage by lazy { GetFlowMessage(conversationsRepository) }

    private val leaveAsMissedConversation by lazy { LeaveAsMissedConversation(conversationsRepository) }

    private val joinConversation by lazy { JoinConversation(conversationsRepository) }

    private val saveDraftMessage by lazy { SaveDraftMessage(conversationsRepository) }

    private val getMessagesUseCase by lazy { GetMessagesUseCase(messagesRepository) }

    private val getMessageDataTransferProgressUseCase by lazy { GetMessageDataTransferProgressUseCase(messagesRepository) }

    private val loadDraftMessageIntoConversationFromForms by lazy { LoadDraftMessageIntoConversationFromForms(conversationsRepository) }

    private val updateMessageExtras by lazy { UpdateMessageExtras(messagesRepository) }

    private val getTopAndBottomSyncCompletionData by lazy { GetTopAndBottomSyncCompletionData(messagesRepository) }

    private val getMessageUseCase by lazy { GetMessageUseCase(messagesRepository) }

    private val getLastMessage by lazy { GetLastMessage(messagesRepository) }

    internal val syncMessage by lazy { SyncMessage(messagesRepository) }

    internal val sendMessage by lazy { SendMessage(messagesRepository) }

    private val sendAllMessageAsSingleMessage: SendAllMessageAsSingleMessage by lazy { SendAllMessageAsSingleMessage(messagesRepository) }

    private val retrySendingMessageUseCase: RetrySendingMessageUseCase by lazy { RetrySendingMessageUseCase(messagesRepository) }

    private val deleteMessage by lazy { DeleteMessage(messagesRepository) }

    private val updateMessageStatus by lazy { UpdateMessageStatus(messagesRepository) }

    private val cancelMessageTransfer by lazy { CancelMessageTransfer(messagesRepository) }

    private val syncMessagesTranscript by lazy { SyncMessagesTranscript(messagesRepository) }

    private val readMessage by lazy { ReadMessage(messagesRepository) }

    internal val addMessages by lazy { AddMessages(messagesRepository) }

    private val isFeedbackExpired by lazy { IsFeedbackExpired(messagesRepository) }

    internal val refreshMessages: RefreshMessages by lazy { RefreshMessages(messagesRepository) }

    internal val updateMessageTypingStatus: UpdateMessageTypingStatus by lazy { UpdateMessageTypingStatus(messagesRepository) }

    private val messageActionUseCases: MessageActionUseCases by lazy { MessageActionUseCases(messagesRepository) }

    private val logDebugInfo by lazy { LogDebugInfo(commonRepository) }

    private val updateConversation by lazy { UpdateConversation(conversationsRepository) }

    internal val initiateTrigger: InitiateTrigger by lazy { InitiateTrigger(utsRepository) }

    private val deleteFeedbackCardsIfExpiredUseCase: DeleteFeedbackCardsIfExpiredUseCase by lazy { DeleteFeedbackCardsIfExpiredUseCase(messagesRepository) }

    /**
     * Together with chatId, this identifies the open conversation.
     * setAndRefreshCurrentConversationData compares against it to decide whether a reload is
     * needed.
     */
    internal var acknowledgementKey: String? = null

    private var chatId: String? = null

    /**
     * Kept so the next loadMessages can cancel this job and wait for it before collecting for
     * another chat.
     */
    private var messageLoadingJob: Job? = null

    private var messageDataTransferProgressJob: Job? = null

    internal var isInitialTranscriptCallCompleted: Boolean = false

    /**
     * Guard for syncMessagesTranscript. While true, further transcript requests are dropped
     * without calling their onComplete.
     */
    private var isMessagesApiInProgress: Boolean = false

    /**
     * Three states: null until a chat opening is attempted, true while startNewConversation runs,
     * and false after it finishes either way.
     */
    private var isChatOpeningApiInProgress: Boolean? = null

    internal var isMessagesReceivedAfterFirstApi: Boolean = false

    /**
     * Written by the message collector started in loadMessages. Both the list and its entries may
     * be null, and lookups such as getMessage treat a null list as empty.
     */
    internal val messagesMutableStateFlow: MutableStateFlow<List<Message?>?> = MutableStateFlow(emptyList())
    val messagesStateFlow: StateFlow<List<Message?>?> by lazy {
        messagesMutableStateFlow.asStateFlow()
    }

    /**
     * Starts with MessageSyncData(true). syncTopSyncCompletionData later replaces only its
     * top-completion field through copy, so other fields keep their values.
     */
    internal val messagesSyncDataMutableStateFlow: MutableStateFlow<MessageSyncData> = MutableStateFlow(MessageSyncData(true))
    val messagesSyncDataStateFlow: StateFlow<MessageSyncData> by lazy {
        messagesSyncDataMutableStateFlow.asStateFlow()
    }

    /**
     * Holds whatever the transfer-progress flow of the current chat last produced, as filtered in
     * collectMessageDataTransferProgress.
     */
    internal val messageDataTransferProgressMutableStateFlow: MutableStateFlow<List<Any>> = MutableStateFlow(emptyList())
    val messageDataTransferProgressStateFlow: StateFlow<List<Any>> by lazy {
        messageDataTransferProgressMutableStateFlow.asStateFlow()
    }

    /**
     * While this holds a message, addMessage, addMessageBlocking, addMessageAsync and
     * syncMessagesAsync do nothing. A send then goes out as an edit of this message.
     */
    internal var currentEditMessage: MutableStateFlow<Message?> = MutableStateFlow(null)

    /**
     * Unique id of the message being replied to. It is resolved to the full message through
     * getMessage from the in-memory list, so the replied message is null when that entry is not
     * loaded.
     */
    internal var replyMessageUId: MutableStateFlow<String?> = MutableStateFlow(null)

    private var originalMessageContent: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Ids whose read call is currently running, used by readMessage to skip repeats for the same
     * id.
     */
    private var currentOnGoingReadMessageIds: MutableSet<String> = mutableSetOf()

    private fun collectMessageDataTransferProgress(chatId: String) {
        // The previous collector is cancelled, and waited for, so that a chat switch never leaves
        // two collectors writing progress for different chats into the same flow.
        messageDataTransferProgressJob?.cancel()
        val cancelledProgressJob = messageDataTransferProgressJob
        messageDataTransferProgressJob = getAppScope().launch {
            cancelledProgressJob?.join()
            // The use case returns a result wrapping a flow. On failure nothing is collected and
            // the job just ends.
            val result = getMessageDataTransferProgressUseCase.invoke(chatId)
            if (result.isSuccess) {
                // distinctUntilChanged with the comparator drops a progress value equal to the one
                // before it. collectLatest cancels handling of an older value once a newer one
                // arrives, so only the latest progress is fully processed.
                result.data!!
                    .distinctUntilChanged(MessageProgressComparator)
                    .collectLatest { progress -> UpdateProgressCoroutine(this@ChatViewModel).invokeCoroutine(progress) }
            }
        }
    }

    /**
     * Scope from AppScopeProvider. Jobs launched in it are not cancelled when this ViewModel is
     * cleared.
     */
    private fun getAppScope(): CoroutineScope = AppScopeProvider.getScope()

    /**
     * Reports the start result to the registered chat callback: success with the visitor chat
     * object when a chat is found by any of its ids, otherwise a ChatUnavailable failure.
     */
    internal suspend fun invokeStartChatCallback(conversationId: String?) {
        val chat: SalesIQChat? = LiveChatUtil.getChatWithAnyId(conversationId)
        val callbackResult = if (chat != null) {
            CallbackResult.success(LiveChatUtil.getVisitorChatObject(chat))
        } else {
            CallbackResult.failure(CallbackError.ChatUnavailable)
        }
        ChatCallbacks.onChatStartResult(conversationId, callbackResult)
    }

    /**
     * A missing error code is reported as -1.
     */
    internal suspend fun invokeStartChatCallbackFailure(conversationId: String?, error: SalesIQResult.Error) {
        ChatCallbacks.onChatStartResult(
            conversationId,
            CallbackResult.failure(CallbackError.Failure(error.code ?: -1, error.message)),
        )
    }

    private fun loadMessages(acknowledgementKey: String?, chatId: String?) {
        // Cancelling the old job, and waiting for it to end, keeps messages from a previously opened
        // chat from overwriting the list after a switch.
        messageLoadingJob?.cancel()
        val cancelledLoadingJob = messageLoadingJob
        // Runs on the IO dispatcher inside viewModelScope, so loading stops when the ViewModel is
        // cleared.
        messageLoadingJob = viewModelScope.launch(Dispatchers.IO) {
            cancelledLoadingJob?.join()
            val result = getMessagesUseCase.invoke(acknowledgementKey, chatId)
            if (result.isSuccess) {
                result.data!!.collect(MessagesCollector(this, this@ChatViewModel))
            }
        }
    }

    /**
     * Launched in the app scope, so a refresh already started still completes after the screen
     * closes. A null chat id is passed on as an empty string.
     */
    private fun refreshMessages(acknowledgementKey: String?, chatId: String?) {
        getAppScope().launch {
            RefreshChatMessages(acknowledgementKey, chatId.orEmpty(), this@ChatViewModel).invokeCoroutine()
        }
    }

    /**
     * Does nothing when both ids are null. Otherwise it sends one local refresh intent carrying
     * whichever ids are present, and the waiting-timer extra only when asked for.
     */
    private fun sendRefreshBroadCast(chatId: String? = null, conversationId: String? = null, startWaitingTimer: Boolean = false) {
        if (chatId != null || conversationId != null) {
            // The non-null assertion requires the init provider to have an application by this
            // time.
            val application: Application = MobilistenInitProvider.application()!!
            val broadcastManager = LocalBroadcastManager.getInstance(application)
            val intent = Intent("receivelivechat")
            intent.putExtra("message", "refreshchat")
            if (chatId != null) {
                intent.putExtra("chid", chatId)
            }
            if (conversationId != null) {
                intent.putExtra("conversation_id", conversationId)
            }
            if (startWaitingTimer) {
                intent.putExtra("StartWaitingTimer", true)
            }
            broadcastManager.sendBroadcast(intent)
        }
    }

    /**
     * Reads the stored chat id when the coroutine runs, not when it is launched. So it follows the
     * chat that is current at that moment.
     */
    private fun syncTopSyncCompletionData() {
        getAppScope().launch {
            val chatId = getChatId()
            if (chatId != null) {
                val syncData = getTopAndBottomSyncCompletionData.invoke(chatId).data
                // Only the top-completion field changes. It falls to false when the use case
                // returns no data.
                messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
                    isAllMessagesReceivedFromTop = syncData?.isAllMessagesReceivedFromTop.orFalse(),
                )
            }
        }
    }

    internal fun writeStringToFile(stringBuilder: StringBuilder, fileName: String?): File {
        val file = FileStorageUtil.getFileFromDisk(fileName)
        // Failures while writing are only logged, and the file is returned anyway, possibly empty
        // or partial; the writer is closed either way. Because the writer is opened in append mode,
        // repeated calls with the same name accumulate content.
        runCatching {
            // createNewFile leaves an existing file untouched, so appending continues on it.
            file.createNewFile()
            BufferedWriter(FileWriter(file, true)).use { writer ->
                writer.append(stringBuilder)
                writer.newLine()
            }
        }.onFailure { LiveChatUtil.log(it) }
        return file
    }

    /**
     * Suspending form: the message is synced only when no edit is pending. If a reply target is
     * set, that message is attached as repliedMessage first.
     */
    suspend fun addMessage(message: Message, notifyUpdate: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            syncMessage.invoke(
                if (replyMessageUId.value.isNotNull()) {
                    message.copy(repliedMessage = getMessage(replyMessageUId.value))
                } else {
                    message
                },
                notifyUpdate,
            )
        }
    }

    @JvmOverloads
    fun addMessageAsync(message: Message, dismissEditReplyLayout: Boolean = false, onComplete: () -> Unit = NoOpCallback) {
        // Read before the coroutine starts, so a send that clears the reply in the meantime does
        // not drop the reply from this message.
        val replyMessageUId = replyMessageUId.value
        // Clearing the flag right away means a send that happens before the coroutine runs keeps
        // the reply target. For example, with a reply pending and dismissEditReplyLayout false,
        // the flag becomes false now and is set to false again inside the coroutine.
        if (replyMessageUId != null && !dismissEditReplyLayout) {
            dismissEditReplyLayoutInNextUpdate = false
        }
        if (currentEditMessage.value.isNull()) {
            viewModelScope.launch(Dispatchers.IO) {
                var messageToSync = message
                if (replyMessageUId.isNotNull()) {
                    messageToSync = message.copy(repliedMessage = getMessage(replyMessageUId))
                    setDismissEditReplyLayoutInNextUpdate(dismissEditReplyLayout)
                }
                val result = syncMessage.invoke(messageToSync, true)
                if (result.isSuccess) {
                    sendRefreshBroadCast(message.chatId)
                }
                withContext(Dispatchers.Main) {
                    InvokeCallbackCoroutine(onComplete).invokeCoroutine()
                }
            }
        }
    }

    /**
     * Blocks the calling thread until the sync finishes, and skips the sync while an edit is
     * pending, like addMessage.
     */
    fun addMessageBlocking(message: Message, notifyUpdate: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            runBlocking {
                syncMessage.invoke(
                    if (replyMessageUId.value.isNotNull()) {
                        message.copy(repliedMessage = getMessage(replyMessageUId.value))
                    } else {
                        message
                    },
                    notifyUpdate,
                )
            }
        }
    }

    /**
     * The cancellation runs in viewModelScope and is dropped if the ViewModel is cleared first.
     */
    fun cancelMessageTransfer(chatId: String, messageId: String) {
        viewModelScope.launch {
            cancelMessageTransfer.invoke(chatId, messageId)
        }
    }

    /**
     * The true argument is passed to the use case unchanged. Running in the app scope lets the
     * cleanup finish after the screen closes.
     */
    fun deleteFeedbackCardsIfExpired(chatId: String) {
        getAppScope().launch {
            deleteFeedbackCardsIfExpiredUseCase.invoke(chatId, true)
        }
    }

    fun deleteMessage(chatId: String, messageId: String, force: Boolean = false) {
        viewModelScope.launch {
            deleteMessage.invoke(chatId, messageId, force)
        }
    }

    /**
     * Removes messages by type rather than by id, through the use case's deleteByType.
     */
    fun deleteMessage(chatId: String, messageType: Message.Type) {
        viewModelScope.launch {
            deleteMessage.deleteByType(chatId, messageType)
        }
    }

    /**
     * After a successful remote delete, any pending edit or reply aimed at that message is cleared
     * so the composer no longer points to a removed message. For any other message the state is
     * left as is.
     */
    fun deleteMessageFromRemote(conversationId: String, messageUId: String) {
        getAppScope().launch {
            val result = deleteMessage.deleteFromRemote(conversationId, messageUId)
            if (result.isSuccess) {
                if (getReplyMessageUId().value == messageUId) {
                    resetMessageActionState()
                } else if (getCurrentEditMessage().value?.uniqueID == messageUId) {
                    resetMessageActionState()
                }
            }
        }
    }

    fun getAcknowledgementKey(): String? = acknowledgementKey

    fun getChatId(): String? = chatId

    fun getCurrentEditMessage(): MutableStateFlow<Message?> = currentEditMessage

    fun getDismissEditReplyLayoutInNextUpdate(): Boolean = dismissEditReplyLayoutInNextUpdate

    /**
     * The top and bottom positions select which end of the stored conversation is returned. The
     * result is null when the use case gives no data.
     */
    suspend fun getFirstMessage(acknowledgementKey: String?, chatId: String?): Message? =
        getMessageUseCase.invoke(acknowledgementKey, chatId, Message.Position.Top).data

    suspend fun getLastMessage(acknowledgementKey: String?, chatId: String?): Message? =
        getMessageUseCase.invoke(acknowledgementKey, chatId, Message.Position.Bottom).data

    /**
     * Passes true to ask for an operator message. On success the callback runs on the main thread,
     * with null when there is none. On failure the callback is never invoked.
     */
    fun getLastOperatorMessage(onComplete: (Message?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = getLastMessage.invoke(getAcknowledgementKey(), getChatId(), true)
            if (result.isSuccess) {
                val message = result.data
                withContext(Dispatchers.Main) {
                    message?.let { MessageCallbackCoroutine(onComplete, it).runSuspend() } ?: onComplete(null)
                }
            }
        }
    }

    /**
     * Searches only the list currently held in memory. A null id matches an entry whose uniqueID
     * is null.
     */
    fun getMessage(id: String?): Message? = messagesStateFlow.value?.firstOrNull { it?.uniqueID == id }

    /**
     * Matches on id and returns -1 when the list is null or nothing matches. For example, with ids
     * [a, b, c], asking for "b" gives 1 and "z" gives -1.
     */
    fun getMessagePositionById(id: String): Int = messagesStateFlow.value?.indexOfFirst {
        it?.id == id
    }.orDefault(-1)

    /**
     * Same as getMessagePositionById, but it matches on uniqueID.
     */
    fun getMessagePositionUID(id: String): Int = messagesStateFlow.value?.indexOfFirst {
        it?.uniqueID == id
    }.orDefault(-1)

    fun getOriginalMessageContent(): MutableStateFlow<String?> = originalMessageContent

    /**
     * Takes only the first list the flow emits and returns its first question. It returns null
     * when the use case fails, the flow ends without emitting, or the list is empty.
     */
    suspend fun getQuestion(chatId: String?): Message? {
        val questionsFlow = getMessagesUseCase.getByType(null, chatId, Message.Type.Question).data ?: return null
        return questionsFlow.firstOrNull()?.firstOrNull()
    }

    /**
     * Blocks the caller on IO until the question flow emits once. It gives null when the use case
     * fails or the first list is empty.
     */
    fun getQuestionBlocking(chatId: String): Message? = runBlocking(Dispatchers.IO) {
        val questionsFlow = getMessagesUseCase.getByType(null, chatId, Message.Type.Question).data
            ?: return@runBlocking null
        questionsFlow.first()?.takeIf { it.isNotEmpty() }?.first()
    }

    fun getReplyMessageUId(): MutableStateFlow<String?> = replyMessageUId

    /**
     * Falls back to the stored chat id when none is given. Any missing data yields an empty string
     * rather than null.
     */
    fun getStatusMessage(chatId: String?, type: GetFlowMessage.Type): String {
        return getFlowMessage
            .invoke(
                chatId ?: this@ChatViewModel.chatId ?: "",
                type,
            ).data ?: ""
    }

    /**
     * The trigger call is moved to the IO dispatcher. The result comes back untyped.
     */
    suspend fun initiateTriggerApi(triggerId: String?, triggerData: String? = null, force: Boolean = false): SalesIQResult<*> =
        withContext(Dispatchers.IO) {
            initiateTrigger.invoke(triggerId, triggerData, force)
        }

    /**
     * A missing result from the use case counts as disabled.
     */
    fun isActionEnabled(messageAction: MessageAction): Boolean =
        messageActionUseCases.invoke(messageAction).data.orFalse()

    fun isChatOpeningApiInProgress(): Boolean? = isChatOpeningApiInProgress

    /**
     * The use case returns a check function rather than a flag, and it is called here with true
     * and the chat id. With no stored chat id, or no function, the result is false.
     */
    suspend fun isFeedbackExpired(): Boolean {
        var isExpired: Boolean? = null
        val chatId = chatId
        if (chatId != null) {
            val expiryCheck = isFeedbackExpired.invoke().data
            if (expiryCheck != null) {
                isExpired = expiryCheck(true, chatId)
            }
        }
        return isExpired.orFalse()
    }

    fun isInitialTranscriptCallCompleted(): Boolean = isInitialTranscriptCallCompleted

    fun isMessagesReceivedAfterFirstApi(): Boolean = isMessagesReceivedAfterFirstApi

    /**
     * The restriction check runs in viewModelScope, so onComplete may never run if the ViewModel
     * is cleared first.
     */
    fun isMultipleChatRestrictedAsync(onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            CheckChatRestrictionCallback(onComplete).invokeCoroutine()
        }
    }

    fun join(chatId: String, conversationId: String) {
        getAppScope().launch {
            joinConversation.invoke(chatId, conversationId)
        }
    }

    /**
     * Runs in the app scope so the outcome is reported even after the screen closes. The chat
     * callback for the key is removed after either outcome.
     */
    fun leaveAsMissedConversation(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        visitorInfo: String?,
    ) {
        getAppScope().launch {
            val result = leaveAsMissedConversation.invoke(chatId, acknowledgementKey, departmentId, message, visitorInfo)
            if (result.isSuccess) {
                // The success payload is cast to LeaveMessageResponse, so the use case must return
                // that type on success.
                val response = result.data as LeaveMessageResponse
                val chat: SalesIQChat? = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                // A waiting timer is requested only when a conversation was actually started and
                // the chat exists but cannot show the queue. In that case a sync thread is also
                // started for the app id.
                val startWaitingTimer = if (response.isConversationStarted) {
                    AppSyncThread(LiveChatUtil.getAppID()).start()
                    chat != null && !chat.canShowQueue()
                } else {
                    false
                }
                invokeStartChatCallback(acknowledgementKey)
                sendRefreshBroadCast(response.chatId, acknowledgementKey, startWaitingTimer)
                LiveChatUtil.triggerChatListener("CHAT_MISSED", chat)
            }
            if (!result.isSuccess) {
                val error = result.error as SalesIQResult.Error
                invokeStartChatCallbackFailure(acknowledgementKey, error)
                // Errors with the ignored-conversation code still fail the callback but show no
                // toast.
                if (error.code != IgnoredConversationError.code) {
                    MobilistenUtil.showToast(SalesIQError.from(error, SalesIQError.Module.Conversations).message)
                }
            }
            ChatCallbacks.removeCallback(acknowledgementKey)
        }
    }

    /**
     * Loads the draft from forms into the stored chat. It broadcasts a refresh only when no
     * message is being edited, and returns early when no chat id is stored.
     */
    fun loadDraftIntoConversation() {
        getAppScope().launch {
            val chatId = getChatId() ?: return@launch
            loadDraftMessageIntoConversationFromForms.invoke(chatId)
            if (getCurrentEditMessage().value?.uniqueID.isNullOrEmpty()) {
                sendRefreshBroadCast(getChatId())
            }
        }
    }

    fun logDebugInfo(debugInfoData: DebugInfoData) {
        getAppScope().launch {
            logDebugInfo.invoke(debugInfoData)
        }
    }

    /**
     * A second call for an id whose read is still running returns without reading. Once the read
     * completes the id is released and can be read again.
     */
    suspend fun readMessage(chatId: String?, messageId: String) {
        if (!currentOnGoingReadMessageIds.contains(messageId)) {
            currentOnGoingReadMessageIds.add(messageId)
            readMessage.invoke(chatId, messageId)
            currentOnGoingReadMessageIds.remove(messageId)
        }
    }

    fun retrySendingMessage(message: Message, onComplete: ((Boolean) -> Unit)? = null) {
        // On success, onComplete gets the sent flag from the result. On failure it is handed to
        // FalseCallbackCoroutine. A cancellation gets no toast, and neither does the
        // ignored-message code. If the mapped error has code -1, the generic error message is
        // shown instead.
        val job = getAppScope().launch {
            val result = retrySendingMessageUseCase.invoke(message.chatId, message.id)
            if (result.isSuccess) {
                val isSent = result.data as Boolean
                onComplete?.invoke(isSent)
            }
            if (!result.isSuccess) {
                val error = result.error as SalesIQResult.Error
                FalseCallbackCoroutine(onComplete).runSuspend()
                if (error.exception !is CancellationException) {
                    if (error.code != IgnoredMessageError.code) {
                        val lanlaNixError = SalesIQError.from(error, SalesIQError.Module.Messages)
                        MobilistenUtil.showToast((if (lanlaNixError.code == -1) GenericError.INSTANCE else lanlaNixError).message)
                    }
                }
            }
        }
        // The job is stored under each chained id with the message's chat id, so every part of a
        // chained upload points at the same retry job.
        if (message.isChainedMessage) {
            message.extras?.chainedMessageIds?.forEach { chainedMessageId ->
                UploadJobsHolder.uploadJobs[message.chatId + "_" + chainedMessageId] = job
            }
        } else {
            UploadJobsHolder.uploadJobs[chatId + "_" + message.id] = job
        }
        // Called after the job is stored under its keys.
        UploadJobsHolder.dropWhenEnded(job)
    }

    fun saveDraft(draftMessage: String?) {
        viewModelScope.launch {
            val chatId = getChatId()
            if (chatId != null) {
                saveDraftMessage.invoke(chatId, draftMessage)
            }
        }
    }

    /**
     * One job sends all messages together. The same job is stored under every message's
     * chat-and-id key, so any of those keys reaches it.
     */
    fun sendAllAsSingleMessage(acknowledgementKey: String?, chatId: String, visitorId: String, messages: List<Message>) {
        val job = getAppScope().launch {
            val result = sendAllMessageAsSingleMessage.invoke(acknowledgementKey, chatId, visitorId, messages)
            // Success needs no handling here. Failures follow the same toast rules as
            // retrySendingMessage.
            if (!result.isSuccess) {
                val error = result.error as SalesIQResult.Error
                if (error.exception !is CancellationException) {
                    if (error.code != IgnoredMessageError.code) {
                        val lanlaNixError = SalesIQError.from(error, SalesIQError.Module.Messages)
                        MobilistenUtil.showToast((if (lanlaNixError.code == -1) GenericError.INSTANCE else lanlaNixError).message)
                    }
                }
            }
        }
        for (message in messages) {
            UploadJobsHolder.uploadJobs[chatId + "_" + message.id] = job
        }
        UploadJobsHolder.dropWhenEnded(job)
    }

    /** Sends the app's log lines to the conversation as a text file. */
    fun sendAppLogs(logs: ArrayList<String>, chatId: String?, conversationId: String, visitorId: String) {
        getAppScope().launch { SendAppLogs(logs, this@ChatViewModel, chatId, conversationId, visitorId).invokeCoroutine(this) }
    }

    /** Starts the bot of the custom action (or of widget interactions) in the conversation. */
    suspend fun startBotChat(actionName: String?, conversationId: String, notifyBot: Boolean): SalesIQResult<String> =
        BotChatStarter(actionName, this, conversationId, notifyBot).invokeCoroutine()

    /**
     * Builds one text with a line per log entry and appends it, with a trailing newline, to a file
     * named from the chat id and encrypted conversation id. Nothing further is done with the file
     * here.
     */
    fun sendLog(encryptedConversationId: String, visitorId: String?, chatId: String, logs: ArrayList<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val logsBuilder = StringBuilder()
            logs.forEach { logsBuilder.appendLine(it) }
            writeStringToFile(logsBuilder, "${chatId}_$encryptedConversationId.txt")
        }
    }

    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String,
        content: String?,
        messageType: Message.Type = Message.Type.Text,
        clientMessageId: String,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        respondedMessage: Message.RespondedMessage? = null,
        file: File? = null,
        resetOnly: Boolean = false,
    ) {
        // With resetOnly true nothing is sent, and only the edit/reply reset below runs.
        if (!resetOnly) {
            // Reply and edit targets are captured before launching, because the reset at the end
            // of this method clears them before the coroutine reads them.
            val replyMessageUId = replyMessageUId.value
            val editMessage = currentEditMessage.value
            val job = getAppScope().launch {
                // The reply id takes priority as the target id, with the edited message's uniqueID
                // as fallback. The two booleans tell the use case whether this is an edit and
                // whether it is a reply.
                val result = sendMessage.invoke(
                    acknowledgementKey,
                    chatId,
                    visitorId,
                    clientMessageId,
                    replyMessageUId ?: editMessage?.uniqueID,
                    content,
                    messageType,
                    attachment,
                    extras,
                    respondedMessage,
                    file?.let { listOf(it) },
                    editMessage.isNotNull(),
                    replyMessageUId.isNotNull(),
                )
                if (!result.isSuccess) {
                    val error = result.error as SalesIQResult.Error
                    if (error.exception !is CancellationException) {
                        if (error.code != IgnoredMessageError.code) {
                            val lanlaNixError = SalesIQError.from(error, SalesIQError.Module.Messages)
                            MobilistenUtil.showToast((if (lanlaNixError.code == -1) GenericError.INSTANCE else lanlaNixError).message)
                        }
                    }
                }
            }
            // Only sends that carry a file or attachment are registered as upload jobs, under the
            // chat id plus client message id.
            if ((file ?: attachment) != null) {
                UploadJobsHolder.uploadJobs[chatId + "_" + clientMessageId] = job
                UploadJobsHolder.dropWhenEnded(job)
            }
        }
        // The reply is kept when the dismiss flag is false, as set by addMessageAsync. A pending
        // edit is always cleared.
        if (replyMessageUId.value != null && dismissEditReplyLayoutInNextUpdate) {
            replyMessageUId.value = null
        }
        currentEditMessage.value = null
    }

    fun setAcknowledgementKey(acknowledgementKey: String?) {
        this.acknowledgementKey = acknowledgementKey
    }

    /**
     * Reloads only when the key or the chat id differs from what is stored. For example, stored
     * (k1, c1) and a call with (k1, c1) does nothing, while (k2, c1) or (k1, c2) triggers a full
     * reload.
     */
    fun setAndRefreshCurrentConversationData(acknowledgementKey: String?, chatId: String) {
        var shouldRefresh = false
        // The first clause is contained in the second: a null stored key and a non-empty new key
        // already differ. So the check comes down to whether the key changed, null included.
        if (this.acknowledgementKey == null && acknowledgementKey.isNotNullAndNotEmpty() ||
            acknowledgementKey != this.acknowledgementKey
        ) {
            this.acknowledgementKey = acknowledgementKey
            shouldRefresh = true
        }
        val currentChatId = this.chatId
        if (currentChatId == null || chatId != currentChatId) {
            this.chatId = chatId
            shouldRefresh = true
        }
        if (shouldRefresh) {
            // The reload refreshes top-sync data, refreshes messages, restarts message loading and
            // restarts progress collection for the new chat. The two restarts cancel and wait for
            // their previous jobs.
            syncTopSyncCompletionData()
            refreshMessages(acknowledgementKey, chatId)
            loadMessages(acknowledgementKey, chatId)
            collectMessageDataTransferProgress(chatId)
        }
    }

    /**
     * Sets the id without reloading anything, unlike setAndRefreshCurrentConversationData.
     */
    fun setChatId(chatId: String?) {
        this.chatId = chatId
    }

    fun setChatOpeningApiInProgress(chatOpeningApiInProgress: Boolean?) {
        this.isChatOpeningApiInProgress = chatOpeningApiInProgress
    }

    /**
     * Replaces the flow object itself, not its value, so anyone still collecting the previous flow
     * no longer sees edit changes made through this ViewModel.
     */
    fun setCurrentEditMessage(currentEditMessage: MutableStateFlow<Message?>) {
        this.currentEditMessage = currentEditMessage
    }

    fun setDismissEditReplyLayoutInNextUpdate(dismissEditReplyLayoutInNextUpdate: Boolean) {
        this.dismissEditReplyLayoutInNextUpdate = dismissEditReplyLayoutInNextUpdate
    }

    fun setInitialTranscriptCallCompleted(initialTranscriptCallCompleted: Boolean) {
        this.isInitialTranscriptCallCompleted = initialTranscriptCallCompleted
    }

    fun setMessagesReceivedAfterFirstApi(messagesReceivedAfterFirstApi: Boolean) {
        this.isMessagesReceivedAfterFirstApi = messagesReceivedAfterFirstApi
    }

    /**
     * Replaces the flow object, so earlier collectors keep observing the old one.
     */
    fun setOriginalMessageContent(originalMessageContent: MutableStateFlow<String?>) {
        this.originalMessageContent = originalMessageContent
    }

    /**
     * Replaces the flow object. Readers that fetched the old flow through getReplyMessageUId no
     * longer see updates.
     */
    fun setReplyMessageUId(replyMessageUId: MutableStateFlow<String?>) {
        this.replyMessageUId = replyMessageUId
    }

    fun startNewConversation(
        acknowledgementKey: String,
        departmentId: String,
        chatSource: Int,
        question: String?,
        additionalData: String?,
        isProactive: Boolean,
    ) {
        // Set before launching so that callers checking isChatOpeningApiInProgress see true
        // immediately. It is set back to false at the end of the coroutine after success or
        // failure.
        isChatOpeningApiInProgress = true
        getAppScope().launch {
            // The fourth argument is true only when chatSource is 5 or 6. The language code comes
            // from the current locale.
            val result = startNewConversation.invoke(
                acknowledgementKey,
                null,
                departmentId,
                chatSource == 5 || chatSource == 6,
                isProactive,
                question,
                additionalData,
                ZohoSalesIQ.LocaleHelper.getLanguageCode(LocaleUtil.getLocale()),
            )
            if (result.isSuccess) {
                val application: Application = MobilistenInitProvider.application()!!
                val broadcastManager = LocalBroadcastManager.getInstance(application)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                val chat: SalesIQChat? = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                // The waiting-timer extra is added only when the chat is found and cannot show the
                // queue. The chid extra may be null when no chat matches the key.
                if (chat != null && !chat.canShowQueue()) {
                    intent.putExtra("StartWaitingTimer", true)
                }
                intent.putExtra("chid", chat?.chid)
                intent.putExtra("conversation_id", acknowledgementKey)
                broadcastManager.sendBroadcast(intent)
                invokeStartChatCallback(acknowledgementKey)
            }
            if (!result.isSuccess) {
                val error = result.error as SalesIQResult.Error
                invokeStartChatCallbackFailure(acknowledgementKey, error)
                // Unlike leaveAsMissedConversation, every failure here shows a toast, including
                // ignored codes.
                MobilistenUtil.showToast(SalesIQError.from(error, SalesIQError.Module.Conversations).message)
            }
            ChatCallbacks.removeCallback(acknowledgementKey)
            setChatOpeningApiInProgress(false)
        }
    }

    /** Adds bot messages one by one, each shown as typing for its delay (seconds) first. */
    fun addMessagesWithTypingStatus(messages: List<Message>, defaultDelay: Long?) {
        getAppScope().launch { TypingStatusCoroutine(defaultDelay, this@ChatViewModel, messages).runSuspend() }
    }

    /**
     * Skipped while an edit is pending. Without a delay, the add runs in viewModelScope. With a
     * delay it runs in the app scope, so a delayed add still happens after the ViewModel is
     * cleared.
     */
    fun syncMessagesAsync(messages: List<Message>, delayInMillis: Long? = null) {
        if (currentEditMessage.value.isNull()) {
            (if (delayInMillis.isNull()) viewModelScope else getAppScope()).launch {
                delayInMillis?.let { delay(it) }
                addMessages.invoke(messages)
            }
        }
    }

    fun syncMessagesTranscript(
        conversationId: String?,
        acknowledgementKey: String?,
        chatId: String,
        visitorId: String?,
        fromTime: Long? = null,
        toTime: Long? = null,
        messageId: String? = null,
        forceRefresh: Boolean = false,
        isInitialCall: Boolean = false,
        syncType: SyncMessagesTranscript.SyncType = SyncMessagesTranscript.SyncType.Top,
        onComplete: ((Boolean) -> Unit)? = null,
    ) {
        // Requests made while offline, or while another transcript call is running, are dropped
        // without calling onComplete. The in-progress flag is set before launching so that a
        // second call made right away is rejected.
        if (ConnectivityState.isConnected() && !isMessagesApiInProgress) {
            isMessagesApiInProgress = true
            getAppScope().launch {
                val result = syncMessagesTranscript.invoke(
                    conversationId,
                    acknowledgementKey,
                    chatId,
                    visitorId,
                    messageId,
                    fromTime,
                    toTime,
                    forceRefresh,
                    syncType,
                )
                if (result.isSuccess) {
                    val syncData = result.data
                    withContext(Dispatchers.Main) {
                        // Success handling runs on the main thread with the returned sync data.
                        SyncDataUpdateCoroutine(onComplete, syncData, this@ChatViewModel).runSuspend()
                    }
                }
                if (!result.isSuccess) {
                    val error = result.error as SalesIQResult.Error
                    // On failure, the top-completion state is re-read from storage so the paging
                    // flag stays consistent. onComplete gets false on the main thread, and a toast
                    // is shown unless the code is the ignored-sync one.
                    syncTopSyncCompletionData()
                    withContext(Dispatchers.Main) {
                        FalseCallbackCoroutine(onComplete).runSuspend()
                    }
                    if (error.code != IgnoredSyncError.code) {
                        MobilistenUtil.showToast(SalesIQError.from(error, SalesIQError.Module.Messages).message)
                    }
                }
                // Cleared after either outcome, so the next transcript request is accepted again.
                isMessagesApiInProgress = false
                // For the initial call, messages are reloaded only when the received flag is
                // already set. The flag is then set one second later, so an initial call made
                // after that also reloads.
                if (isInitialCall) {
                    setInitialTranscriptCallCompleted(true)
                    if (isMessagesReceivedAfterFirstApi()) {
                        loadMessages(acknowledgementKey, chatId)
                    }
                    delay(1000L)
                    setMessagesReceivedAfterFirstApi(true)
                }
            }
        }
    }

    /**
     * Reads the stored chat id inside the coroutine and does nothing when none is set.
     */
    fun updateMessageExtras(messageId: String, extras: Message.Extras?) {
        viewModelScope.launch {
            val chatId = getChatId()
            if (chatId != null) {
                updateMessageExtras.invoke(chatId, messageId, extras)
            }
        }
    }

    /**
     * Runs in the app scope, so a status change is applied even if the screen closes first.
     */
    fun updateMessageStatus(chatId: String, messageId: String, status: Message.MessageStatus) {
        getAppScope().launch {
            updateMessageStatus.invoke(chatId, messageId, status)
        }
    }

    /**
     * Both arguments are passed to the use case unchanged, nulls included.
     */
    suspend fun updateUnreadCount(chatId: String?, unreadCount: Int?) {
        updateConversation.invoke(chatId, unreadCount)
    }

    /**
     * When false, the next send keeps the reply target instead of clearing it. addMessageAsync sets
     * or resets this flag; until then a send clears the reply.
     */
    private var dismissEditReplyLayoutInNextUpdate: Boolean = true

    /**
     * Clears only the values of the current edit and reply flows. The dismiss flag and the
     * original message content are left as they are.
     */
    fun resetMessageActionState() {
        currentEditMessage.value = null
        replyMessageUId.value = null
    }
}
