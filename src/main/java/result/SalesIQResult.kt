package result

/** Outcome of a use case: the data on success, the error on failure. */
class SalesIQResult<out T> private constructor(val isSuccess: Boolean, val data: T?, val error: Error?) {

    /**
     * code defaults to -1, the same value codeOf gives any throwable it does not recognise, so
     * both paths agree on "no known code".
     */
    data class Error(val code: Int? = -1, val message: String? = null, val exception: Throwable? = null)

    companion object {
        fun <T> success(data: T): SalesIQResult<T> = SalesIQResult(true, data, null)

        fun <T> failure(error: Error): SalesIQResult<T> = SalesIQResult(false, null, error)

        /** Runs the block; a thrown [errors.SalesIQException] or server error keeps its code, anything else gets -1. */
        inline fun <T> of(block: () -> T): SalesIQResult<T> = try {
            success(block())
        } catch (e: Throwable) {
            failure(Error(codeOf(e), e.message, e))
        }

        /**
         * A server error's own code wins over its HTTP status; the status is used only when that
         * code is null.
         */
        fun codeOf(e: Throwable): Int = when (e) {
            is errors.SalesIQException -> e.code
            is api.HttpJson.HttpError -> e.code ?: e.status
            else -> -1
        }
    }
}
