package debuginfo

/** A debug line the SDK reports to the server: what happened, where, and its details. */
data class DebugInfoData(val event: String, val source: String? = null, val details: Map<String, String> = emptyMap())
