package com.zoho.livechat.android.modules.messages.ui.viewmodels

import result.SalesIQResult
import com.zoho.salesiqembed.android.tracking.UTSUtil
import errors.ErrorCode
import extensions.isNotNull
import chat.start.ChatSessionManager

/**
 * Coroutine that executes and manages the start of a bot chat trigger flow.
 *
 * This class resolves the appropriate bot trigger (custom action if provided,
 * otherwise widget interaction), initiates the trigger using the provided ViewModel,
 * and handles the result by invoking success or failure callbacks. The pending
 * acknowledgement for the conversation is removed in every case.
 *
 * @param actionName Optional custom action name used to resolve the bot trigger.
 * @param viewModel ViewModel instance used to initiate triggers, handle results,
 *                  and invoke callbacks.
 * @param convId Conversation identifier associated with the bot chat.
 * @property invokeCoroutine Executes the bot-start logic and updates internal state.
 */
internal class BotChatStarter(
    private val actionName: String?,
    private val viewModel: ChatViewModel,
    private val convId: String,
    private val notifyBot: Boolean
) {
    /**
     * A non-null action name looks up a custom-action bot; otherwise the widget-interaction bot is
     * used with no key.
     */
    suspend fun invokeCoroutine(): SalesIQResult<String> {
        val bot = if (actionName.isNotNull()) UTSUtil.getBot("custom_actions", actionName) else UTSUtil.getBot("widget_interaction", null)
        // With no bot resolved, the call returns NO_BOT without starting a trigger, but still
        // clears the pending acknowledgement first.
        val botId = bot?.id ?: run {
            val result = SalesIQResult.failure<String>(SalesIQResult.Error(ErrorCode.NO_BOT.code))
            ChatSessionManager.removePendingAck(convId)
            return result
        }
        // The third argument is the inverse of notifyBot, so notifyBot = true passes false.
        val result: SalesIQResult<String> = viewModel.initiateTrigger.start(botId, convId, !notifyBot)
        if (result.isSuccess) {
            viewModel.invokeStartChatCallback(convId)
        } else {
            // The cast assumes a failed result always carries a SalesIQResult.Error.
            viewModel.invokeStartChatCallbackFailure(convId, result.error as SalesIQResult.Error)
            viewModel.acknowledgementKey = null
        }
        // Reached on both success and failure, so the pending acknowledgement never outlives this
        // call.
        ChatSessionManager.removePendingAck(convId)
        return result
    }
}
