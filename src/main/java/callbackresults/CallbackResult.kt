/*
 * Carries the outcome of a request to the app: a success holds the value and no error, and a
 * failure holds a CallbackError and no value.
 */
package callbackresults

import errors.ErrorCode

/** What the app is told about a request: the value, or the error. */
class CallbackResult<out T> private constructor(val data: T?, val error: CallbackError?) {
    /**
     * Only the error is checked, so a success whose value is null still counts as success.
     */
    val isSuccess: Boolean get() = error == null

    companion object {
        @JvmStatic
        fun <T> success(value: T): CallbackResult<T> = CallbackResult(value, null)

        @JvmStatic
        fun <T> failure(error: CallbackError): CallbackResult<T> = CallbackResult(null, error)
    }
}

sealed class CallbackError(val code: Int, val message: String?) {
    /**
     * A single shared instance whose code comes from ErrorCode.NO_CHAT.
     */
    object ChatUnavailable : CallbackError(ErrorCode.NO_CHAT.code, "Chat unavailable")

    class Failure(code: Int, message: String?) : CallbackError(code, message)
}
