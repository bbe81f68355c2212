package commondata

import debuginfo.DebugInfoData
import errors.SalesIQException

/** Calls that belong to no chat. */
class CommonRepository private constructor() {

    private fun server(): Nothing = throw SalesIQException(-1, "The chat server is not reachable")

    suspend fun logDebugInfo(data: DebugInfoData): Unit = server()

    companion object {
        private val shared by lazy { CommonRepository() }

        @JvmStatic
        fun getInstance(): CommonRepository = shared
    }
}
