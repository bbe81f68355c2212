package chat.start

import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Collections

/** Conversations whose start the SDK still waits to hear about, by acknowledgement key. */
object ChatSessionManager {
    private val pendingAcks: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    @JvmStatic
    fun removePendingAck(convId: String) {
        // Removing an absent key does nothing.
        pendingAcks.remove(convId)
    }

    /** Whether the app turned off the "Delivered" line under sent messages. */
    @JvmStatic
    fun shouldHideDeliveredText(): Boolean = LiveChatUtil.getPreferences()?.getBoolean("hide_delivered_text", false) ?: false
}
