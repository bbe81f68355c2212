package com.zoho.salesiqembed.android.tracking

import com.zoho.livechat.android.utils.LiveChatUtil

/** The bots the app set up for visitor actions. */
object UTSUtil {
    data class Bot(val id: String?)

    /** The bot for the kind ("custom_actions", "widget_interaction"), and key when given; stored by the app as "bot_<kind>[_<key>]". */
    @JvmStatic
    fun getBot(kind: String, key: String?): Bot? {
        /**
         * "custom_actions" with key "x" gives "bot_custom_actions_x"; a null key gives
         * "bot_custom_actions".
         */
        val name = "bot_" + kind + (key?.let { "_$it" } ?: "")
        /**
         * Null when there are no preferences or nothing is stored under the name.
         */
        return LiveChatUtil.getPreferences()?.getString(name, null)?.let { Bot(it) }
    }
}
