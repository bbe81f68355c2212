/*
 * Wraps two repository calls, starting a trigger and starting a bot, so each returns a
 * SalesIQResult: success carries the call's value, and a thrown error becomes a failure that keeps
 * its code.
 */
package utsusecases

import com.zoho.livechat.android.modules.uts.data.UTSRepository
import result.SalesIQResult

class InitiateTrigger(private val repository: UTSRepository) {
    suspend operator fun invoke(triggerId: String?, triggerData: String?, force: Boolean): SalesIQResult<Unit> =
        SalesIQResult.of { repository.initiateTrigger(triggerId, triggerData, force) }

    /** Starts the bot in the conversation, quietly when [silent]. */
    suspend fun start(botId: String, conversationId: String, silent: Boolean): SalesIQResult<String> =
        SalesIQResult.of { repository.startBot(botId, conversationId, silent) }
}
