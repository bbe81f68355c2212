package com.zoho.livechat.android.modules.uts.data

import android.app.Application
import com.google.gson.JsonObject
import conversationsdata.ConversationsRepository
import messagesdata.chatCall

/** Triggers and bots of the visitor tracking (UTS) side of the server. */
class UTSRepository {

    /**
     * Gson writes a null triggerId or triggerData as JSON null rather than dropping the key.
     */
    suspend fun initiateTrigger(triggerId: String?, triggerData: String?, force: Boolean) {
        chatCall("POST", "/triggers", JsonObject().apply {
            addProperty("trigger_id", triggerId)
            addProperty("data", triggerData)
            addProperty("force", force)
        })
    }

    /** Starts the bot in the conversation (quietly when [silent]) and stores the chat; gives the conversation id. */
    suspend fun startBot(botId: String, conversationId: String, silent: Boolean): String {
        val conversation = chatCall("POST", "/bots/$botId/start", JsonObject().apply {
            addProperty("conversation_id", conversationId)
            addProperty("silent", silent)
        }).asJsonObject
        // The chat is stored before the call returns, so readers after startBot see it.
        ConversationsRepository.getInstance().store(conversation)
        // This is the id passed in, not one read from the response.
        return conversationId
    }

    companion object {
        /**
         * Built on first use; getInstance gives this same instance whatever application it is
         * passed.
         */
        private val shared by lazy { UTSRepository() }

        @JvmStatic
        fun getInstance(application: Application): UTSRepository = shared
    }
}
