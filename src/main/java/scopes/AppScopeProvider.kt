package scopes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope of work that outlives a screen (sends, retries, starts). */
object AppScopeProvider {
    /**
     * SupervisorJob: a failing child does not cancel its siblings or the scope itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getScope(): CoroutineScope = scope
}
