/*
 * Gives static entry points for SalesIQListener events. Every handler has an empty body, each
 * notify method forwards to its matching handler, and the await chain resolves to null.
 */
package lanlanix.bridge

import com.zoho.livechat.android.listeners.SalesIQListener
import lanlanix.auth.AuthTokenListener
import lanlanix.error.LanlaNixError

// Default no-op implementations of the SalesIQListener callbacks, with forwarding entry points.
object LanlaNixListenerAdapter {
    /**
     * JvmStatic lets Java callers call these as static methods on the class instead of through
     * INSTANCE.
     */
    @JvmStatic
    fun onInit(listener: SalesIQListener) {
    }

    @JvmStatic
    suspend fun awaitInitInternal(listener: SalesIQListener): Any? {
        return null
    }

    @JvmStatic
    fun notifyInit(listener: SalesIQListener) = onInit(listener)

    @JvmStatic
    fun notifyVisibilityChanged(listener: SalesIQListener, visible: Boolean) = onVisibilityChanged(listener, visible)

    @JvmStatic
    fun notifyAuthTokenListener(listener: SalesIQListener, authTokenListener: AuthTokenListener) = registerAuthTokenListener(listener, authTokenListener)

    @JvmStatic
    fun notifyError(listener: SalesIQListener, lanlaNixError: LanlaNixError) = onError(listener, lanlaNixError)

    /**
     * Calls awaitInit, which calls awaitInitInternal, so the result is null; callers must be in a
     * coroutine.
     */
    @JvmStatic
    suspend fun awaitInitDelegate(listener: SalesIQListener): Any? = awaitInit(listener)

    @JvmStatic
    fun onVisibilityChanged(listener: SalesIQListener, visible: Boolean) {
    }

    @JvmStatic
    fun registerAuthTokenListener(listener: SalesIQListener, authTokenListener: AuthTokenListener) {
    }

    @JvmStatic
    suspend fun awaitInit(listener: SalesIQListener): Any? {
        return awaitInitInternal(listener)
    }

    @JvmStatic
    fun onError(listener: SalesIQListener, lanlaNixError: LanlaNixError) {
    }
}
