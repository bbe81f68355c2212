package threads

import com.zoho.livechat.android.utils.LiveChatUtil
import conversationsdata.ConversationsRepository

/** Brings the app's conversations in step with the server, off the caller's thread. */
class AppSyncThread(private val appId: String?) : Thread() {
    override fun run() {
        try {
            ConversationsRepository.getInstance().syncConversations(appId)
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }
}
