package chat.start

import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Collections

/**
 * The settings of the visitor's chat session, read from the SDK's preferences, and the conversations
 * whose start the SDK still waits to hear about, by acknowledgement key.
 */
object ChatSessionManager {
    private val pendingAcks: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    @JvmStatic
    fun removePendingAck(convId: String) {
        pendingAcks.remove(convId)
    }

    /** Whether the chat screen hides its "Delivered" text; shown unless the session turns it off. */
    @JvmStatic
    fun shouldHideDeliveredText(): Boolean {
        return LiveChatUtil.getPreferences()?.getBoolean("hide_delivered_text", false) ?: false
    }
}
