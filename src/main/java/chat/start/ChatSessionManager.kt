package chat.start

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * The settings of the visitor's chat session, read from the SDK's preferences.
 */
object ChatSessionManager {

    /** Whether the chat screen hides its "Delivered" text; shown unless the session turns it off. */
    @JvmStatic
    fun shouldHideDeliveredText(): Boolean {
        return LiveChatUtil.getPreferences()?.getBoolean("hide_delivered_text", false) ?: false
    }
}
