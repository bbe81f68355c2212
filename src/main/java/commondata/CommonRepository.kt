package commondata

import com.google.gson.Gson
import debuginfo.DebugInfoData
import messagesdata.chatCall

/** Calls that belong to no chat. */
class CommonRepository private constructor() {

    suspend fun logDebugInfo(data: DebugInfoData) {
        // The data is serialised by Gson from its fields.
        chatCall("POST", "/debuginfo", Gson().toJsonTree(data))
    }

    companion object {
        /**
         * lazy builds the one instance on first use, synchronised by default.
         */
        private val shared by lazy { CommonRepository() }

        @JvmStatic
        fun getInstance(): CommonRepository = shared
    }
}
