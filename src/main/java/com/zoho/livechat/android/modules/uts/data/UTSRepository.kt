package com.zoho.livechat.android.modules.uts.data

import android.app.Application
import errors.SalesIQException

/** Triggers and bots of the visitor tracking (UTS) side of the server. */
class UTSRepository {

    private fun server(): Nothing = throw SalesIQException(-1, "The chat server is not reachable")

    suspend fun initiateTrigger(triggerId: String?, triggerData: String?, force: Boolean): Unit = server()

    /** Starts the bot in the conversation; gives the conversation id. */
    suspend fun startBot(botId: String, conversationId: String, silent: Boolean): String = server()

    companion object {
        private val shared by lazy { UTSRepository() }

        @JvmStatic
        fun getInstance(application: Application): UTSRepository = shared
    }
}
